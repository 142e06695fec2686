/*
 * Holder for a response split into header, one status byte, body and trailer; subclasses or
 * package code set the protected fields, and getters read them.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public class ResponseData {
    protected byte[] header;
    protected byte status;
    protected byte[] body;
    protected byte[] trailer;

    public byte[] getHeader() {
        return header;
    }

    public byte getStatus() {
        return status;
    }

    public byte[] getBody() {
        return body;
    }

    public byte[] getTrailer() {
        return trailer;
    }
}
