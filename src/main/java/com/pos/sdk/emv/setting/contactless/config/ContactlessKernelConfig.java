package com.pos.sdk.emv.setting.contactless.config;

import java.util.Locale;

public class ContactlessKernelConfig {

    /**
     * The payload length must be a multiple of this, and extraData16 must be exactly this many
     * characters.
     */
    static final int BLOCK_SIZE = 16;

    /**
     * The exact character count that setExtraData40 accepts.
     */
    static final int DATA_SIZE_LIMIT = 40;

    public static final int FLAG_ZERO = 0b00000000;
    public static final int FLAG_10 = 0b00010000;
    public static final int FLAG_20 = 0b00100000;
    public static final int FLAG_F0 = 0b11110000;

    public static final byte BYTE_OPT_0 = 0b00000000;
    public static final byte BYTE_OPT_10 = 0b00010000;
    public static final byte BYTE_OPT_20 = 0b00100000;
    public static final byte BYTE_OPT_30 = 0b00110000;

    private int statusByte1 = 0x00;
    private int terminalCapability1 = 0xE0;
    private int terminalCapability2 = 0x00;
    private int terminalCapability3 = 0x00;
    private int transactionLimitCode = 0x00;
    private byte optionByte = BYTE_OPT_0;
    private String kernelId = "0002";
    private String kernelRevision = "0001";
    private String extraData16 = "0000000000000000";
    private String extraData40 = "0000000000000000000000000000000000000000";
    private int transactionLimit = FLAG_F0;
    private int transactionIndex = 0x00;
    private byte formatByte = 0x00;
    private String tlvPayload;

    private int enabledFlag = 1;
    private String tagHex2 = "00";
    private String tagHex4 = "0000";

    public ContactlessKernelConfig() {
    }

    public ContactlessKernelConfig(String hexString) {
        // Fallback 0xE00000 gives capability bytes E0 00 00 when a six-character string fails to
        // parse; null or other lengths keep the field defaults.
        int intValue = 0b111000000000000000000000;
        if (hexString != null && hexString.length() == 6) {
            try {
                intValue = Integer.parseInt(hexString, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }

            terminalCapability1 = (intValue >> 16) & 0xFF;
            terminalCapability2 = (intValue >> 8) & 0xFF;
            terminalCapability3 = intValue & 0xFF;
        }
    }

    private int withBit(boolean enabled, int value, int mask) {
        return enabled ? (value | mask) : (value & ~mask);
    }

    public void setTlvPayload(String payload) {
        // Null, empty, or lengths that are not a multiple of 16 characters are ignored, leaving
        // the previous payload, which is initially null.
        if (payload != null && payload.length() > 0 && payload.length() % BLOCK_SIZE == 0) {
            this.tlvPayload = payload;
        }
    }

    public String getTlvPayload() {
        return tlvPayload;
    }

    public String buildPayloadTlv() {
        if (tlvPayload != null) {
            if (tlvPayload.length() != 0) {
                // Each byte takes two hex characters. Up to 127 bytes the length is a single byte:
                // 64 characters give 32 bytes and "DF813120". Above that, an 8n prefix gives the
                // number of length bytes: 320 characters (160 bytes) give "DF813181A0", and 512
                // characters (256 bytes) give "0100" after padding and "DF8131820100".
                int byteLength = tlvPayload.length() / 2;
                String lengthHex;
                if (byteLength > 127) {
                    lengthHex = String.format("%02X", byteLength);
                    // %02X yields three digits from 256 upward, so an odd-length result is
                    // left-padded to whole bytes.
                    if ((lengthHex.length() & 1) == 1) {
                        lengthHex = "0" + lengthHex;
                    }
                    return String.format(Locale.CHINA, "DF81318%d" + lengthHex + tlvPayload, lengthHex.length() / 2);
                } else {
                    return "DF8131" + String.format("%02X", byteLength) + tlvPayload;
                }
            }
        }
        // A null or empty payload adds nothing to buildKernelTlv.
        return "";
    }

    /**
     * 获取能力值
     */
    public String getTerminalCapability1Hex() {
        return String.format(Locale.CHINA, "%02X", terminalCapability1);
    }

    @Deprecated
    public void setLegacyFlag(boolean enable) {
        // 已废弃功能
    }

    public void setEnabledFlag(boolean enable) {
        // Only bit 0x01 changes; the default of 1 means the hex reads "01" until the flag is
        // disabled.
        enabledFlag = withBit(enable, enabledFlag, 0x01);
    }

    public String getEnabledFlagHex() {
        return String.format(Locale.CHINA, "%02X", enabledFlag);
    }

    public void setKernelRevision(String revision) {
        // Exactly four characters are required, otherwise the previous revision is kept;
        // setKernelId applies the same rule.
        if (revision != null && 4 == revision.length()) {
            kernelRevision = revision;
        }
    }

    public String getKernelRevision() {
        return kernelRevision;
    }

    public void setKernelId(String id) {
        if (id != null && 4 == id.length()) {
            kernelId = id;
        }
    }

    public String getKernelId() {
        return kernelId;
    }

    public void setExtraData16(String data) {
        if (data == null) {
            return;
        }
        if (BLOCK_SIZE == data.length()) {
            // The value is stored upper-cased; any length other than 16 is ignored.
            extraData16 = data.toUpperCase();
        }
    }

    /**
     * Changes only bits 0x40 and 0x20 of the second capability byte, each one independently.
     */
    public void setTerminalCapability2Bits(boolean enable64, boolean enable32) {
        terminalCapability2 = withBit(enable64, terminalCapability2, 0x40);
        terminalCapability2 = withBit(enable32, terminalCapability2, 0x20);
    }

    public String getTerminalCapability2HighHex() {
        // Only the high nibble goes out here; bit 0x08 goes out separately through
        // getTerminalCapability2Bit3Hex, so 0x68 yields "60" here and "08" there.
        return String.format(Locale.CHINA, "%02X", terminalCapability2 & 0xF0);
    }

    public String getTerminalCapability2Bit3Hex() {
        return String.format(Locale.CHINA, "%02X", terminalCapability2 & 0x08);
    }

    public void setTerminalCapability2Bit3(boolean enable) {
        terminalCapability2 = withBit(enable, terminalCapability2, 0x08);
    }

    public void setTerminalCapability3Bit3(boolean enable) {
        terminalCapability3 = withBit(enable, terminalCapability3, 0x08);
    }

    public String getTerminalCapability3Bit3Hex() {
        // Yields only "08" or "00", since every other bit of the third byte is masked off.
        return String.format(Locale.CHINA, "%02X", terminalCapability3 & 0x08);
    }

    public String getExtraData16() {
        return extraData16;
    }

    public String getTerminalCapabilitiesHex() {
        return String.format(Locale.CHINA, "%02X%02X%02X", terminalCapability1, terminalCapability2, terminalCapability3);
    }

    public void setStatusByte1Bit7Negated(boolean enable) {
        // The logic is inverted: enable clears 0x80 and disable sets it; the next setter does the
        // same for 0x40.
        statusByte1 = withBit(!enable, statusByte1, 0x80);
    }

    public void setStatusByte1Bit6Negated(boolean enable) {
        statusByte1 = withBit(!enable, statusByte1, 0x40);
    }

    public void setStatusByte1Bit5(boolean enable) {
        statusByte1 = withBit(enable, statusByte1, 0x20);
    }

    public void setStatusByte1Bit4(boolean enable) {
        statusByte1 = withBit(enable, statusByte1, 0x10);
    }

    public String getStatusByte1Hex() {
        return String.format(Locale.CHINA, "%02X", statusByte1);
    }

    public void setTransactionLimit(int limit) {
        // There is no range check: a value above 0xFF formats to more than two hex digits, and a
        // negative int formats to eight.
        transactionLimit = limit;
    }

    public String getTransactionLimitHex() {
        return String.format(Locale.CHINA, "%02X", transactionLimit);
    }

    public void setTransactionIndex(int index) {
        transactionIndex = index;
    }

    public String getTransactionIndexHex() {
        return String.format(Locale.CHINA, "%02X", transactionIndex);
    }

    public void setTagHex2(String hex2) {
        // Exactly two characters are required; setTagHex4 likewise requires four.
        if (hex2 != null && 2 == hex2.length()) {
            tagHex2 = hex2;
        }
    }

    public String getTagHex2() {
        return tagHex2;
    }

    public void setTagHex4(String hex4) {
        if (hex4 != null && 4 == hex4.length()) {
            tagHex4 = hex4;
        }
    }

    public String getTagHex4() {
        return tagHex4;
    }

    public void setFormatByte(byte format) {
        // Only the four option constants are accepted; any other value keeps the current one.
        if (format == BYTE_OPT_0 || format == BYTE_OPT_10 || format == BYTE_OPT_20 || format == BYTE_OPT_30) {
            formatByte = format;
        }
    }

    public String getFormatByteHex() {
        // Masking with 0xFF prints a negative byte such as (byte) 0xF0 as "F0" rather than as a
        // sign-extended int.
        return String.format(Locale.CHINA, "%02X", formatByte & 0xFF);
    }

    public void setOptionByte(byte optByte) {
        optionByte = optByte;
    }

    public String getOptionByteHex() {
        return String.format(Locale.CHINA, "%02X", optionByte & 0xFF);
    }

    public void setExtraData40(String data) {
        if (data == null) {
            return;
        }
        if (DATA_SIZE_LIMIT == data.length()) {
            extraData40 = data;
        }
    }

    public String getExtraData40() {
        return extraData40;
    }

    public void setTransactionLimitCode(int code) {
        // The range is limited to 0..0xFFFF, so %04X always gives exactly four digits, matching
        // the 02 length of its tag.
        if (code >= 0 && code <= 0xFFFF) {
            transactionLimitCode = code;
        }
    }

    public String getTransactionLimitCodeHex() {
        return String.format(Locale.CHINA, "%04X", transactionLimitCode);
    }

    public String buildKernelTlv() {
        // Each fixed prefix is a tag plus its length in bytes, followed by the matching value
        // getter, so any change to a getter's digit count must be matched in its length byte; with
        // the defaults the output begins "9F6D0200019F09020002".
        return "9F6D02" + getKernelRevision() + "9F0902" + getKernelId() + "9F7E01" + getEnabledFlagHex() + "9F1D08" + getExtraData16() + "DF811701" + getTerminalCapability1Hex() + "DF811801" + getTerminalCapability2HighHex() + "DF811901" + getTerminalCapability2Bit3Hex() + "DF811B01" + getStatusByte1Hex() + "DF811C02" + getTransactionLimitCodeHex() + "DF811D01" + getOptionByteHex() + "DF811E01" + getTransactionLimitHex() + "DF811F01" + getTerminalCapability3Bit3Hex() + "DF812C01" + getTransactionIndexHex() + buildPayloadTlv();
    }
}
