/*
 * Holds the values kept for one server session as plain fields with getters and setters. Most
 * accessors are package-private, but setAlias, setResponse and getResponse are public. Nothing is
 * validated or copied: lists, arrays and the response wrapper are stored and handed back as the
 * same references. Every field starts as null or zero until its setter runs.
 */
package com.torrovik.asap.server;

import com.torrovik.asap.protocol.ResponseWrapper;

import java.util.List;

import org.bouncycastle.asn1.x509.Certificate;

class SessionData {

    /**
     * Kept as the caller's list instance, so later changes to that list show through
     * getCertificates.
     */
    private List<Certificate> certificates;
    private String alias;
    private long timestamp;
    private byte[] signature;
    private String sessionId;
    private long lastAccess;
    /**
     * Stored by reference, so changes made to the array after setPayload are visible through
     * getPayload.
     */
    private byte[] payload;
    private String endpoint;
    private String host;
    private String token;
    private ResponseWrapper response;

    List<Certificate> getCertificates() {
        return certificates;
    }

    void setCertificates(List<Certificate> certificates) {
        this.certificates = certificates;
    }

    String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    byte[] getSignature() {
        return signature;
    }

    void setSignature(byte[] signature) {
        this.signature = signature;
    }

    String getSessionId() {
        return sessionId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    long getLastAccess() {
        return lastAccess;
    }

    void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    byte[] getPayload() {
        return payload;
    }

    void setPayload(byte[] payload) {
        this.payload = payload;
    }

    String getEndpoint() {
        return endpoint;
    }

    void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    String getHost() {
        return host;
    }

    void setHost(String host) {
        this.host = host;
    }

    String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }

    public void setResponse(ResponseWrapper wrapper) {
        response = wrapper;
    }

    public ResponseWrapper getResponse() {
        return response;
    }
}
