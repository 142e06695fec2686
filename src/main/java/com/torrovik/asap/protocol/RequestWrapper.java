/*
 * Models the XML REQ document. It parses raw request bytes into a wrapper whose body element type
 * follows the global Wrapper.getFieldClass() setting, writes itself back to XML, and builds a
 * matching ResponseWrapper from a response object. Head and body come from Wrapper; this class
 * adds the TAIL element.
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import app.crypto.errors.CryptoException;
import app.crypto.errors.WrappedCryptoException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JacksonXmlRootElement(localName = "REQ")
public class RequestWrapper<T extends IField> extends Wrapper<T> {

    private static final String TAG = RequestWrapper.class.getName();

    @JacksonXmlProperty(localName = "TAIL")
    private Tail tail;

    public RequestWrapper() { }

    public RequestWrapper(Head head, Body<T> body, Tail tail) {
        this.head = head;
        this.body = body;
        this.tail = tail;
    }

    /**
     * Null data, a field class other than Body.Field or Body.Field_V2, and XML that Jackson cannot
     * read all end in WrappedCryptoException. The bytes are decoded with the platform default
     * charset, and the decoded text is kept in dataXML.
     */
    public static <T extends IField> RequestWrapper<T> fromData(final byte[] data) throws WrappedCryptoException {
        RequestWrapper<T> requestWrapper = null;

        if (data != null) {
            try {
                String string = new String(data);

                // Each branch needs its own TypeReference so Jackson builds body elements of the
                // concrete field class; the cast to T is unchecked.
                if (Body.Field.class.equals(Wrapper.getFieldClass())) {
                    requestWrapper = (RequestWrapper<T>) Wrapper.getXmlMapperDeserialization().readValue(
                            string, new TypeReference<RequestWrapper<Body.Field>>() { }
                    );
                }
                else if (Body.Field_V2.class.equals(Wrapper.getFieldClass())) {
                    requestWrapper = (RequestWrapper<T>) Wrapper.getXmlMapperDeserialization().readValue(
                            string, new TypeReference<RequestWrapper<Body.Field_V2>>() { }
                    );
                }

                if (requestWrapper == null) {
                    throw new WrappedCryptoException("requestWrapper is (null)");
                }

                requestWrapper.dataXML = string;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw new WrappedCryptoException("Cannot parse XML response");
            }
        } else {
            throw new WrappedCryptoException("Empty request (null)");
        }

        return requestWrapper;
    }

    public  Tail getTail() {
        return tail;
    }

    @Override
    public String toXmlString() throws WrappedCryptoException {
        try {
            // Any exception, not only one from Jackson, becomes a WrappedCryptoException with a
            // fixed message.
            return Wrapper.getXmlMapperSerialization().writeValueAsString(this);
        }
        catch(Exception ex) {
            throw new WrappedCryptoException("Cannot generate XML request");
        }
    }


    /**
     * A null response gives an empty field list. A CryptoException from FieldsSerializer leaves
     * the list null, and that null is passed to Body. Head and tail are passed through unchanged.
     */
    public ResponseWrapper<T> getResponseWrapper(Head head, Object response, ResponseTail tail) {

        List<T> ResponseFields = null;

        if( null != response ) {
            try {
                ResponseFields = new FieldsSerializer().serialize(response);
            } catch (CryptoException e) {
                ResponseFields = null;
            }
        } else {
            ResponseFields = new ArrayList<>();
        }
        Body<T> body = new Body<>(ResponseFields);

        return new ResponseWrapper<>(head, body, tail);
    }
}
