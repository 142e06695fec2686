/*
 * Write-only authentication request; M1CardHandler.authenticate reads its fields directly and
 * rejects a null keyType or key, an empty serialNo, or a blockNo above 255.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class MifareRequest {
    protected int blockNo;
    protected KeyType2 keyType;
    protected byte[] key;
    protected String serialNo;

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public void setKeyType(KeyType2 keyType) {
        this.keyType = keyType;
    }

    public void setKey(byte[] pwd) {
        this.key = pwd;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
