/*
 * Holds one host exchange: address, method, header, a byte payload and an integer error code.
 * Constructors take the payload either as a String, encoded to UTF-8, or as bytes, which are
 * cloned so later writes to the caller's array do not reach this object. The error is 0 unless a
 * constructor receives one. Getters expose the payload as raw bytes, UTF-8 text or Base64.
 */
package com.torrovik.asap.protocol;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class HostData {

    private String address;
    private byte[] data;
    private String header;
    private String method;
    private int error;

    /**
     * Error codes a caller can pass to the constructors that take an error argument; the other
     * constructors leave error at 0.
     */
    public static int ERROR_EXCHANGE_DATA_NULL = 9;
    public static int ERROR_EXCHANGE_TIMEOUT = 10;

    public HostData(String address, String method, String header, String data) {
        this.address = address;
        this.method = method;
        this.header = header;
        // A null String payload throws NullPointerException here. The byte[] constructors instead
        // turn a null payload into an empty array.
        this.data = data.getBytes(StandardCharsets.UTF_8);
        this.error = 0;
    }

    public HostData(String address, String method, String header, String data, int error) {
        this.address = address;
        this.method = method;
        this.header = header;
        this.data = data.getBytes(StandardCharsets.UTF_8);
        this.error = error;
    }

    public HostData(String address, String method, String header, byte[] data) {
        this.address = address;
        this.method = method;
        this.header = header;
        if( null != data ) {
            this.data = data.clone();
        } else {
            this.data = "".getBytes(StandardCharsets.UTF_8);
        }
        this.error = 0;
    }

    public HostData(String address, String method, String header, byte[] data, int error) {
        this.address = address;
        this.method = method;
        this.header = header;
        if( null != data ) {
            this.data = data.clone();
        } else {
            this.data = "".getBytes(StandardCharsets.UTF_8);
        }
        this.error = error;
    }

    public String getAddress() { return address; }

    public String getMethod() { return method; }

    public String getHeader() {
        return header;
    }

    /**
     * Returns the stored array itself, so writes to it change this object.
     */
    public byte[] getData() {
        return data;
    }

    public String getDataAsString() {
        return new String(data, StandardCharsets.UTF_8);
    }

    public String getDataAsBase64() {
        // Base64.DEFAULT wraps long output and ends with a newline, so "AB" becomes "QUI=\n";
        // toString embeds this text.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public int getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{" +
                "address = " + address + "; " +
                "method = " + method + "; " +
                "header = " + header + "; " +
                "data = " + this.getDataAsBase64() + "; " +
                "error = " + error + "}";
    }
}
