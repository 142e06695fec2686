/*
 * Mutable bean grouping an enabled flag, a key A byte array, four access bytes, a sector access
 * byte and an int value, used as the argument of writeAccessBits and readAccessBits in
 * MifareCardOperations.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class MifareAccessBits {
    private boolean enabled;
    /**
     * Kept by reference; setKeyA neither copies the array nor checks its length.
     */
    private byte[] keyA;
    /**
     * The four access bytes and sectorAccess start at 0 and are stored exactly as set, with no bit
     * packing done in this class.
     */
    private byte accessC0;
    private byte accessC1;
    private byte accessC2;
    private byte accessC3;
    private byte sectorAccess;
    private int value;

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public byte[] getKeyA() {
        return this.keyA;
    }

    public void setKeyA(byte[] keyA) {
        this.keyA = keyA;
    }

    public byte getAccessC0() {
        return this.accessC0;
    }

    public void setAccessC0(byte accessC0) {
        this.accessC0 = accessC0;
    }

    public byte getAccessC1() {
        return this.accessC1;
    }

    public void setAccessC1(byte accessC1) {
        this.accessC1 = accessC1;
    }

    public byte getAccessC2() {
        return this.accessC2;
    }

    public void setAccessC2(byte accessC2) {
        this.accessC2 = accessC2;
    }

    public byte getAccessC3() {
        return this.accessC3;
    }

    public void setAccessC3(byte accessC3) {
        this.accessC3 = accessC3;
    }

    public byte getSectorAccess() {
        return this.sectorAccess;
    }

    public void setSectorAccess(byte sectorAccess) {
        this.sectorAccess = sectorAccess;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
