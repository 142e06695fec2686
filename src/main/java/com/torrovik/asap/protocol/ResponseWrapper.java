/*
 * Parses a response envelope from raw XML bytes and serializes it again. fromResult decodes the
 * bytes as UTF-8 and asks Wrapper.getFieldClass which body element type the current static API
 * version expects. It then deserializes through the shared lenient mapper and stores the raw text,
 * so Wrapper.xmlBody can later cut the body out of it as received. getBytes and getString go the
 * other way, and getString also Base64-encodes the XML.
 */
package com.torrovik.asap.protocol;

import com.torrovik.asap.utils.Base64Codec;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import app.crypto.errors.CryptoException;
import app.crypto.errors.WrappedCryptoException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

@JacksonXmlRootElement(localName = "RSP")
public class ResponseWrapper<T extends IField> extends Wrapper<T> {
    /**
     * TAIL element present only on responses, next to the HEAD and BODY inherited from Wrapper.
     */
    @JacksonXmlProperty(localName = "TAIL")
    private ResponseTail tail;

    public ResponseWrapper() {
        super();
    }

    public ResponseWrapper(Head head, Body<T> body, ResponseTail tail) {
        this.head = head;
        this.body = body;
        this.tail = tail;
    }

    /**
     * A null array fails at once. A null result from the mapper is also turned into an exception,
     * and any IOException from parsing is wrapped together with its cause.
     */
    public static <T extends IField> ResponseWrapper<T> fromResult(byte[] encryptedData)
            throws WrappedCryptoException {
        if (encryptedData == null) {
            throw new WrappedCryptoException("Empty response (null)");
        }

        try {
            String xmlData = new String(encryptedData, StandardCharsets.UTF_8);
            ResponseWrapper wrapper = null;

            if (Body.Field.class.equals(getFieldClass())) {
                wrapper = getXmlMapperDeserialization().readValue(xmlData, new TypeReference<ResponseWrapper<Body.Field>>() {
                });
            } else if (Body.Field_V2.class.equals(getFieldClass())) {
                wrapper = getXmlMapperDeserialization().readValue(xmlData, new TypeReference<ResponseWrapper<Body.Field_V2>>() {
                });
            }

            if (wrapper == null) {
                throw new WrappedCryptoException("ResponseWrapper is (null)");
            }
            // The raw text is kept because, for V2 versions, xmlBody extracts the body from it
            // instead of serializing the parsed body again.
            wrapper.setDataXML(xmlData);
            return wrapper;
        } catch (IOException e) {
            throw new WrappedCryptoException("Cannot parse XML response", e);
        }
    }

    public ResponseTail getTail() {
        return tail;
    }

    /**
     * If serialization throws, strResponse stays empty and the result is a zero-length array. The
     * encoding is the platform default charset.
     */
    public byte[] getBytes() {
        String strResponse = "";
        try {
            strResponse = toXmlString();
        } catch (CryptoException ignored) {
        }
        return strResponse.getBytes();
    }

    public String getString() {
        return Base64Codec.encode(getBytes());
    }

    /**
     * The value is compared as text, so a stored "21" matches but "021" does not. hasField is
     * checked first, so a missing field gives false.
     */
    public boolean isWaitResponse() {
        // field 25 holding the code 21 marks a response to wait for
        return body.hasField(25) &&
                String.valueOf(21).equals(body.getData(25));
    }
}
