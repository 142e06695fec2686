/*
 * Message body that holds a list of fields serialized as repeated FLD elements. The two field
 * classes share code, fmt, name and desc attributes and differ only in how the data is written:
 * Field as CDATA, Field_V2 as plain element text. getData and hasField scan the list in order, so
 * they need a non-null fields list.
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlCData;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

@ToString
public class Body<T extends IField> {
    /**
     * With wrapping off, each field is written as its own FLD element directly inside the body,
     * with no enclosing list element.
     */
    @JacksonXmlProperty(localName = "FLD")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<T> fields;

    public Body() {}

    @Getter
    @ToString
    public static class Field_V2 implements IField {

        @JacksonXmlProperty(localName = "code", isAttribute = true)
        private int code;

        @JacksonXmlProperty(localName = "fmt", isAttribute = true)
        private Format format;

        @JacksonXmlProperty(localName = "name", isAttribute = true)
        private String name;

        @JacksonXmlProperty(localName = "desc", isAttribute = true)
        private String description;

        /**
         * The text is written as ordinary escaped element content, unlike the CDATA section used
         * by Field.
         */
        @JacksonXmlText
        private String data;

        public Field_V2() {}

        public Field_V2(int code, Format format, String name, String description, String data) {
            this.code = code;
            this.format = format;
            this.name = name;
            this.description = description;
            this.data = data;
        }
    }

    @Getter
    @ToString
    public static class Field implements IField {

        @JacksonXmlProperty(localName = "code", isAttribute = true)
        private int code;

        @JacksonXmlProperty(localName = "fmt", isAttribute = true)
        private Format format;

        @JacksonXmlProperty(localName = "name", isAttribute = true)
        private String name;

        @JacksonXmlProperty(localName = "desc", isAttribute = true)
        private String description;

        /**
         * The data is written as a CDATA section, so markup characters in it are not escaped.
         */
        @JacksonXmlCData
        private String data;

        public Field() {}

        public Field(int code, Format format, String name, String description, String data) {
            this.code = code;
            this.format = format;
            this.name = name;
            this.description = description;
            this.data = data;
        }
    }


    public Body(List<T> fields) {
        this.fields = fields;
    }

    public List<T> getFields() {
        return fields;
    }

    /**
     * Returns the data of the first field with the code. It returns "" when none matches, so a
     * missing field looks the same as one with empty data.
     */
    public String getData(int fieldCode) {
        for (T field: fields) {
            if (field.getCode() == fieldCode) {
                return field.getData();
            }
        }
        return "";
    }

    /**
     * Stops at the first match, so duplicate codes still count as present.
     */
    boolean hasField(int code) {
        for (T field: fields) {
            if (field.getCode() == code) {
                return true;
            }
        }
        return false;
    }

}
