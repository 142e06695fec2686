package com.pos.sdk.emv.setting.contactless.config;

import java.util.Locale;

public class ContactlessTerminalConfig {

    private String terminalType = "22";
    private int statusByte = 0x08;
    private int capability1 = 0x00;
    private int capability2 = 0x00;
    private int capability3 = 0x00;
    private boolean cvmFlag1 = false;
    private boolean cvmFlag2 = false;
    private boolean cvmFlag3 = false;
    private boolean cvmFlag4 = false;
    private boolean cvmFlag5 = false;
    private boolean cvmFlag6 = false;
    private boolean cvmFlag7 = false;
    private int capability4 = 0xE0;
    private byte flagByte = 0x00;

    public ContactlessTerminalConfig(String code) {
        // A code that is null or not exactly two characters leaves the type at "22".
        if (code != null && code.length() == 2) {
            terminalType = code;
        }
    }

    private int withBit(boolean enabled, int value, int mask) {
        return enabled ? (value | mask) : (value & ~mask);
    }


    private String toBinaryDigit(boolean value) {
        return value ? "1" : "0";
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setReservedBit1(boolean enable) {
    }

    public void setReservedBit2(boolean enable) {
    }

    public void setStatusBit16Negated(boolean enable) {
        // The logic is inverted: enable clears 0x10 and disable sets it; the default status 0x08
        // formats as "08".
        statusByte = withBit(!enable, statusByte, 0x10);
    }

    public void setStatusBit8(boolean enable) {
        statusByte = withBit(enable, statusByte, 0x08);
    }

    public String getStatusByteHex() {
        return String.format("%02X", statusByte);
    }

    public void setCvmFlag1(boolean enable) {
        cvmFlag1 = enable;
    }

    public void setCvmFlag2(boolean enable) {
        cvmFlag2 = enable;
    }

    public void setCvmFlag3(boolean enable) {
        cvmFlag3 = enable;
    }

    public void setCvmFlag4(boolean enable) {
        cvmFlag4 = enable;
    }

    public void setCvmFlag5(boolean enable) {
        cvmFlag5 = enable;
    }

    public void setCvmFlag6(boolean enable) {
        cvmFlag6 = enable;
    }

    public void setCvmFlag7(boolean enable) {
        cvmFlag7 = enable;
    }

    public String getCvmFlagsHex() {
        // A fixed leading 0 plus seven flags makes eight bits, with flag1 as 0x40 and flag7 as
        // 0x01; setting flags 1 and 5 gives the bits 01000100, which is "44".
        String bits = "0" + toBinaryDigit(cvmFlag1) + toBinaryDigit(cvmFlag2) +
                toBinaryDigit(cvmFlag3) + toBinaryDigit(cvmFlag4) +
                toBinaryDigit(cvmFlag5) + toBinaryDigit(cvmFlag6) +
                toBinaryDigit(cvmFlag7);

        int value;
        try {
            value = Integer.parseInt(bits, 2);
        } catch (Exception e) {
            value = 0b00100010;
        }

        // A zero byte follows, so the result is always four hex digits and fits the 02 length in
        // buildTlv, for example "4400".
        return String.format("%02X%02X", value, 0);
    }

    public void setCapability1Bit7(boolean enable) {
        capability1 = withBit(enable, capability1, 0x80);
    }

    public void setCapability1Bit6(boolean enable) {
        capability1 = withBit(enable, capability1, 0x40);
    }

    public void setCapability1Bit5(boolean enable) {
        capability1 = withBit(enable, capability1, 0x20);
    }

    public void setCapability1Bit4(boolean enable) {
        capability1 = withBit(enable, capability1, 0x10);
    }

    public void setCapability1Bit2(boolean enable) {
        capability1 = withBit(enable, capability1, 0x04);
    }

    public void setCapability1Bit1(boolean enable) {
        capability1 = withBit(enable, capability1, 0x02);
    }

    public void setCapability2Bit7(boolean enable) {
        capability2 = withBit(enable, capability2, 0x80);
    }

    public String getCapabilitiesHex() {
        // Each byte is masked to 0xFF, so three two-digit values fill the three-byte tag.
        return String.format("%02X%02X%02X", capability1 & 0xFF, capability2 & 0xFF, capability3 & 0xFF);
    }

    public String getCapability4Hex() {
        return String.format(Locale.CHINA, "%02X", capability4);
    }

    public void setFlagByte(byte flag) {
        // Only a positive argument sets the byte to 01; zero or a negative value leaves it as it
        // was.
        if (flag > 0) {
            flagByte = 0x01;
        }
    }

    public String getFlagByteHex() {
        return String.format(Locale.CHINA, "%02X", flagByte & 0xFF);
    }

    public String buildTlv() {
        // With all defaults and type "22" this yields
        // "9F350122DF811701E0DF811B0108DF811D0100DF8502020000DF850303000000".
        return "9F3501" + getTerminalType() + "DF811701" + getCapability4Hex() + "DF811B01" + getStatusByteHex() + "DF811D01" + getFlagByteHex() + "DF850202" + getCvmFlagsHex() + "DF850303" + getCapabilitiesHex();
    }
}
