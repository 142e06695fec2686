package com.pos.sdk.emv.setting.contactless.config;

public class ContactlessDisplayConfig {

    private byte statusFlag1 = 0;
    private byte statusFlag2 = 0;

    public byte getStatusFlag1() {
        return statusFlag1;
    }

    public void setStatusFlag1(byte status) {
        statusFlag1 = status;
    }

    public byte getStatusFlag2() {
        return statusFlag2;
    }

    public void setStatusFlag2(byte status) {
        statusFlag2 = status;
    }

    public String buildTlv() {
        // The byte is signed, so a value such as (byte) 0x80 is negative and also encodes as 00.
        String flag1 = getStatusFlag1() > 0 ? "01" : "00";
        String flag2 = getStatusFlag2() > 0 ? "01" : "00";
        return "DF813201" + flag1 + "DF813301" + flag2;
    }
}
