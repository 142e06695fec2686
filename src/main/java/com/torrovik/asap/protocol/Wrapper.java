/*
 * Shared base for request and response envelopes with HEAD and BODY children, plus the XML
 * machinery they use. It holds two lazily built static XmlMapper instances. One serializes from
 * fields only, and the other deserializes while skipping unknown elements. A static API version,
 * shared by every wrapper, decides both the body field class used when parsing and how xmlBody
 * extracts the body text. createMappers builds both mappers and sends a dummy request and response
 * through each of them.
 */
package com.torrovik.asap.protocol;

import com.torrovik.asap.utils.XmlMapperFactory;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import app.crypto.errors.WrappedCryptoException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Wrapper<T extends IField> {

    private static final String TAG = "com.torrovik.asap.protocol.Wrapper";
    /**
     * Each mapper is created on first use by its getter and then reused by every wrapper.
     */
    private static XmlMapper objectMapperSerialization = null;
    private static XmlMapper objectMapperDeserialization = null;

    @JacksonXmlProperty(localName = "HEAD")
    protected Head head;

    /**
     * A null or empty BODY element is deserialized as an empty Body rather than null, so callers
     * such as isWaitResponse can query it directly.
     */
    @JacksonXmlProperty(localName = "BODY")
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    protected Body<T> body;

    /**
     * Raw XML as received, set by ResponseWrapper.fromResult through setDataXML. It stays null for
     * wrappers built in code.
     */
    protected String dataXML;

    /**
     * Static, so a call to setVersion changes parsing and body extraction for every wrapper from
     * then on. It starts at VERSION_ASNC_FIELD_V2.
     */
    private static API version = API.VERSION_ASNC_FIELD_V2;

    /**
     * Fields of any visibility are serialized, while getters, setters and creators are hidden. The
     * XML therefore follows the stored fields, such as head and body.
     */
    protected static XmlMapper getXmlMapperSerialization() {
        if (objectMapperSerialization == null) {
            objectMapperSerialization = XmlMapperFactory.createXmlMapper();
            objectMapperSerialization.setVisibility(
                    objectMapperSerialization.getSerializationConfig().getDefaultVisibilityChecker()
                            .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                            .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                            .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                            .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
        }
        return objectMapperSerialization;
    }

    protected static XmlMapper getXmlMapperDeserialization() {
        if (objectMapperDeserialization == null) {
            objectMapperDeserialization = XmlMapperFactory.createXmlMapper();
            // Unknown elements are skipped instead of failing the whole parse.
            objectMapperDeserialization.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return objectMapperDeserialization;
    }

    /**
     * Serializes a request and a response with empty Field_V2 bodies and parses each back, so both
     * mappers have run before real messages arrive. A WrappedCryptoException is printed, not
     * thrown.
     */
    public static void createMappers() {
        getXmlMapperSerialization();
        getXmlMapperDeserialization();
        try {
            List<Body.Field_V2> body = new ArrayList<>();
            body.add(new Body.Field_V2(0, Format.STR, "", "", ""));
            Head head = new Head("", "", ExchangeState.INIT, "");
            Tail tail = new Tail("");
            RequestWrapper<Body.Field_V2> requestWrapper = new RequestWrapper<>(head, new Body<>(body), tail);
            String xmlRequest = requestWrapper.toXmlString();

            ResponseTail responseTail = new ResponseTail("", 0, "");
            ResponseWrapper<Body.Field_V2> responseWrapper = new ResponseWrapper<>(new Head("", "", ExchangeState.INIT, ""), new Body<>(body), responseTail);
            String xmlResponse = responseWrapper.toXmlString();

            RequestWrapper.fromData(xmlRequest.getBytes(StandardCharsets.UTF_8));
            ResponseWrapper.fromResult(xmlResponse.getBytes(StandardCharsets.UTF_8));
        } catch (WrappedCryptoException e) {
            e.printStackTrace();
        }
    }

    public static Class<? extends IField> getFieldClass() {
        // VERSION_SYNC_FIELD_V1 and VERSION_ASNC_FIELD_V1 map to Body.Field. Every other version
        // maps to Body.Field_V2.
        return (version == API.VERSION_SYNC_FIELD_V1 || version == API.VERSION_ASNC_FIELD_V1) ? Body.Field.class : Body.Field_V2.class;
    }

    public static API getVersion() {
        return version;
    }

    public static void setVersion(API version) {
        Wrapper.version = version;
    }

    public Head getHead() {
        return head;
    }

    public Body<T> getBody() {
        return body;
    }

    /**
     * On failure only a message is thrown; the JsonProcessingException is not attached as the
     * cause.
     */
    public String toXmlString() throws WrappedCryptoException {
        String xmlDataRaw;
        try {
            xmlDataRaw = getXmlMapperSerialization().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new WrappedCryptoException("Cannot generate XML");
        }
        return xmlDataRaw;
    }

    /**
     * For the two V1 versions it returns the serialized body. Otherwise it takes the raw XML, or
     * the serialized body when there is none, and returns the text between the first "<BODY>" and
     * the next "</BODY>". If either tag is missing it returns "". For example,
     * "<RSP><Body><F/></Body></RSP>" yields "<F/>".
     */
    public String xmlBody() throws WrappedCryptoException {
        String result = "";
        String xmlData = dataXML;
        String xmlBody;

        try {
            xmlBody = getXmlMapperSerialization().writeValueAsString(body);
        } catch (JsonProcessingException e) {
            throw new WrappedCryptoException("Cannot generate XML body");
        }

        if (getVersion() == API.VERSION_SYNC_FIELD_V1 || getVersion() == API.VERSION_ASNC_FIELD_V1) {
            result = xmlBody;
        } else {
            if (xmlData == null) {
                xmlData = xmlBody;
            }

            // Searching an upper-cased copy makes the tags match in any case, such as "<body>" or
            // "<Body>". A start tag with attributes, such as "<BODY a='1'>", is not found.
            int iStart = xmlData.toUpperCase(Locale.ROOT).indexOf("<BODY>");
            if (iStart == -1) {
                return result;
            } else {
                // 6 is the length of "<BODY>", so iStart now points at the first character of the
                // content.
                iStart += 6;
                // The search starts after the opening tag, so the end tag found always follows it.
                int iEnd = xmlData.toUpperCase(Locale.ROOT).indexOf("</BODY>", iStart);
                if (iEnd == -1) {
                    return result;
                } else {
                    result = xmlData.substring(iStart, iEnd);
                }
            }
        }
        return result;
    }

    public String getDataXML() {
        return dataXML;
    }

    public void setDataXML(String dataXML) {
        this.dataXML = dataXML;
    }
}
