// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// a card's answer to an APDU. APDURet 0 = answered 90 00, 231 = answered with other status words,
// 227 = card not powered up, 1 = no card.
package com.usdk.apiservice.aidl.data;

public class ApduResponse {
    private final byte[] data;
    private final byte sw1;
    private final byte sw2;
    private final int apduRet;

    public ApduResponse(byte[] data, byte sw1, byte sw2, int apduRet) {
        this.data = data;
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.apduRet = apduRet;
    }

    public byte[] getData() {
        return data;
    }

    public byte getSW1() {
        return sw1;
    }

    public byte getSW2() {
        return sw2;
    }

    public int getAPDURet() {
        return apduRet;
    }
}
