/*
 * Holds three capability bytes as ints, lets callers set or clear single bits in each through the
 * bit setters, and renders them as six uppercase hex digits, either bare or behind the tag prefix
 * 9F33 and a length of 03. Every setter goes through withBit, so bits that no setter names keep
 * whatever value the defaults or the hex constructor gave them.
 */
package com.pos.sdk.emv.setting.config;

public class TerminalCapabilities {

    static final int HEX_STRING_LENGTH = 6;

    /**
     * The defaults give E0 00 00, the same value the hex constructor falls back to.
     */
    int capability1 = 0xE0;
    int capability2 = 0x00;
    int capability3 = 0x00;

    public TerminalCapabilities() {
    }

    public TerminalCapabilities(String hexString) {
        // 0b111000000000000000000000 equals 0xE00000; it is used only when parsing fails, so a
        // malformed six-character string still yields E0 00 00.
        int intValue = 0b111000000000000000000000;
        // Null or any length other than six leaves the field defaults untouched; for example
        // "E0F8C8" splits into E0, F8 and C8 by shifting 16 and 8 bits and masking each part to
        // one byte.
        if (hexString != null && hexString.length() == HEX_STRING_LENGTH) {
            try {
                intValue = Integer.parseInt(hexString, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }

            capability1 = (intValue >> 16) & 0xFF;
            capability2 = (intValue >> 8) & 0xFF;
            capability3 = intValue & 0xFF;
        }
    }

    private int withBit(boolean enabled, int value, int mask) {
        // Sets the mask bits when enabled and clears them otherwise, leaving all other bits alone;
        // withBit(false, 0xE0, 0x40) gives 0xA0.
        return enabled ? (value | mask) : (value & ~mask);
    }

    public void setCapability1Bit128(boolean enable) {
        capability1 = withBit(enable, capability1, 0x80);
    }

    public void setCapability1Bit64(boolean enable) {
        capability1 = withBit(enable, capability1, 0x40);
    }

    public void setCapability1Bit32(boolean enable) {
        capability1 = withBit(enable, capability1, 0x20);
    }

    public void setCapability2Bit128(boolean enable) {
        capability2 = withBit(enable, capability2, 0x80);
    }

    public void setCapability2Bit64(boolean enable) {
        capability2 = withBit(enable, capability2, 0x40);
    }

    public void setCapability2Bit32(boolean enable) {
        capability2 = withBit(enable, capability2, 0x20);
    }

    public void setCapability2Bit16(boolean enable) {
        capability2 = withBit(enable, capability2, 0x10);
    }

    public void setCapability2Bit8(boolean enable) {
        capability2 = withBit(enable, capability2, 0x08);
    }

    public void setCapability3Bit128(boolean enable) {
        capability3 = withBit(enable, capability3, 0x80);
    }

    public void setCapability3Bit64(boolean enable) {
        capability3 = withBit(enable, capability3, 0x40);
    }

    public void setCapability3Bit32(boolean enable) {
        capability3 = withBit(enable, capability3, 0x20);
    }

    public void setCapability3Bit8(boolean enable) {
        capability3 = withBit(enable, capability3, 0x08);
    }


    public String getCapabilitiesTlv() {
        // With the defaults this returns "9F3303E00000"; the 03 matches the three bytes formatted
        // after it.
        return "9F3303" + String.format("%02X%02X%02X", capability1, capability2, capability3);
    }

    public String getCapabilitiesValue() {
        return String.format("%02X%02X%02X", capability1, capability2, capability3);
    }
}
