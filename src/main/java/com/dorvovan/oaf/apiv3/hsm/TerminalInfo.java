/*
 * Holds the model, serial number and cipher bytes filled by HsmServiceImpl.getKeyInfo; protected
 * fields let same-package code write them, while callers only read.
 */
package com.dorvovan.oaf.apiv3.hsm;

public class TerminalInfo {
    protected String model;
    protected String serialNumber;
    protected byte[] cipherInfo;

    public String getModel() {
        return model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public byte[] getCipherInfo() {
        return cipherInfo;
    }
}
