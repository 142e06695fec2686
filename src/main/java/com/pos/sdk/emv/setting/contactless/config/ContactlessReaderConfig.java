package com.pos.sdk.emv.setting.contactless.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactlessReaderConfig {

    static final String TAG_READER_STATUS = "9F6D01";
    static final String TAG_READER_LIMITS = "9F6E04";

    private boolean kernelEnabled = false;
    private boolean emvProcessing = false;
    private boolean cardDetect = false;
    private boolean qposMode = false;
    private boolean withPinMode = false;
    private boolean defaultProfile = false;

    private boolean statusBit1 = false;
    private boolean statusBit2 = false;
    private boolean statusBit3 = false;
    private boolean statusBit4 = false;
    private boolean statusBit5 = false;
    private boolean statusBit6 = false;
    private boolean statusBit7 = false;
    private boolean statusBit8 = false;

    // 读卡器能力值 - 第1字节
    private int capability1Value = 0xE0;
    // 读卡器能力值  - 第2字节
    private int capability2Value = 0x00;
    // 读卡器能力值 - 第3字节
    private int capability3Value = 0x88;
    /**
     * The fourth capability byte, emitted on its own under DF811B in buildTlv.
     */
    private int capability4Value = 0x00;

    private boolean extendedEnabled = false;
    private String tagData;
    private Map<Integer, String> recordTable;
    /**
     * The default renders as "58000000" through getStatusBytesHex.
     */
    private byte[] statusBytes = {0x58, 0x00, 0x00, 0x00};

    public ContactlessReaderConfig() {
        recordTable = new HashMap<>(16);
        // Thirty-six zeros, the same as three padded 12-digit values, so the extended tag length
        // 0x12 (18 bytes) holds before setTagData is called.
        tagData = "000000000000000000000000000000000000";
        setDefaultProfile();
    }

    private void clearStatusBits() {
        statusBit1 = false;
        statusBit2 = false;
        statusBit3 = false;
        statusBit4 = false;
        statusBit5 = false;
        statusBit6 = false;
        statusBit7 = false;
        statusBit8 = false;
    }

    private String toBinaryDigit(boolean value) {
        return value ? "1" : "0";
    }

    private int withBit(boolean enabled, int value, int mask) {
        return enabled ? (value | mask) : (value & ~mask);
    }

    private String padTo12Digits(String value) {
        String defaultPad = "000000000000";
        // Null or non-hex input becomes twelve zeros; otherwise the value is left-padded with
        // zeros and cut to its last 12 characters, so "1234" gives "000000001234" and a 14-digit
        // value loses its two leftmost digits.
        if (value == null || !isValidHex(value)) {
            return defaultPad;
        }
        String padded = defaultPad + value;
        return padded.substring(padded.length() - 12, padded.length());
    }

    private boolean isValidHex(String value) {
        // The check upper-cases only for matching; the caller keeps the original case in the
        // padded result.
        return Pattern.compile("[0-9A-F]*").matcher(value.toUpperCase(Locale.ROOT)).matches();
    }

    public boolean isKernelEnabled() {
        return kernelEnabled;
    }

    public void setKernelEnabled() {
        kernelEnabled = true;
        // Each profile setter marks its own flag true and rewrites the status bits from scratch,
        // here to 00; flags set by earlier profile calls stay true.
        clearStatusBits();
    }

    public boolean isEmvProcessing() {
        return emvProcessing;
    }

    public void setEmvProcessing() {
        emvProcessing = true;
        clearStatusBits();
        // The status becomes 01000000, printed as "40".
        statusBit2 = true;
    }

    public boolean isCardDetect() {
        return cardDetect;
    }

    public void setCardDetect() {
        cardDetect = true;
        clearStatusBits();
        statusBit2 = true;
        // The status becomes 01001000, printed as "48".
        statusBit5 = true;
    }

    public boolean isQposMode() {
        return qposMode;
    }

    public void setQposMode() {
        qposMode = true;
        clearStatusBits();
        // The status becomes 10000000, printed as "80".
        statusBit1 = true;
    }

    public boolean isWithPinMode() {
        return withPinMode;
    }

    public void setWithPinMode() {
        withPinMode = true;
        clearStatusBits();
        statusBit1 = true;
        // The status becomes 11000000, printed as "C0".
        statusBit2 = true;
    }

    public boolean isDefaultProfile() {
        return defaultProfile;
    }

    public void setDefaultProfile() {
        defaultProfile = true;
        clearStatusBits();
        statusBit1 = true;
        statusBit2 = true;
        // Bits 1, 2 and 5 give 11001000, printed as "C8".
        statusBit5 = true;
    }

    public String getStatusHex() {
        // statusBit1 is the most significant bit and statusBit8 the least significant.
        String bits = toBinaryDigit(statusBit1) + toBinaryDigit(statusBit2) +
                toBinaryDigit(statusBit3) + toBinaryDigit(statusBit4) +
                toBinaryDigit(statusBit5) + toBinaryDigit(statusBit6) +
                toBinaryDigit(statusBit7) + toBinaryDigit(statusBit8);
        // byteValue turns values above 0x7F negative, but formatting a Byte with %X adds 256 to
        // negatives, so C8 still prints as "C8".
        return String.format(Locale.CHINA, "%02X", Integer.valueOf(bits, 2).byteValue());
    }

    public String getStatusBytesHex() {
        return String.format(Locale.CHINA, "%02X%02X%02X%02X", statusBytes[0] & 0xFF, statusBytes[1] & 0xFF, statusBytes[2] & 0xFF, statusBytes[3] & 0xFF);
    }

    public void setStatusByte0Bit7(boolean enable) {
        // The byte is widened with & 0xFF before the bit change and cast back, so sign extension
        // never reaches the stored value.
        statusBytes[0] = (byte) withBit(enable, statusBytes[0] & 0xFF, 0x80);
    }

    public void setStatusByte0Bit6(boolean enable) {
        statusBytes[0] = (byte) withBit(enable, statusBytes[0] & 0xFF, 0x40);
    }

    public void setStatusByte0Bit5(boolean enable) {
        statusBytes[0] = (byte) withBit(enable, statusBytes[0] & 0xFF, 0x20);
    }

    public void setStatusByte0Bit4(boolean enable) {
        statusBytes[0] = (byte) withBit(enable, statusBytes[0] & 0xFF, 0x10);
    }

    public void setStatusByte0Bit3(boolean enable) {
        statusBytes[0] = (byte) withBit(enable, statusBytes[0] & 0xFF, 0x08);
    }

    public void setStatusByte1Bit7(boolean enable) {
        statusBytes[1] = (byte) withBit(enable, statusBytes[1] & 0xFF, 0x80);
    }

    public void setStatusByte1Bit6(boolean enable) {
        statusBytes[1] = (byte) withBit(enable, statusBytes[1] & 0xFF, 0x40);
    }

    public void setStatusByte1Bit5(boolean enable) {
        statusBytes[1] = (byte) withBit(enable, statusBytes[1] & 0xFF, 0x20);
    }

    public void setStatusByte1Bit4(boolean enable) {
        statusBytes[1] = (byte) withBit(enable, statusBytes[1] & 0xFF, 0x10);
    }

    public void setStatusByte2Bit7(boolean enable) {
        statusBytes[2] = (byte) withBit(enable, statusBytes[2] & 0xFF, 0x80);
    }

    public String getCapability1Hex() {
        return String.format(Locale.CHINA, "%02X", capability1Value);
    }

    public String getCapability3MaskedHex() {
        // Only bits 0x80 and 0x08 survive, the two bits set through setCapability3Bit7 and
        // setCapability3Bit3; the default 0x88 yields "88".
        return String.format(Locale.CHINA, "%02X", capability3Value & 0x88);
    }

    public String getStatusByte1High() {
        // As a side effect, the second capability byte is overwritten with the full
        // statusBytes[1], which getCapabilitiesHex also sends as its middle byte.
        capability2Value = statusBytes[1] & 0xFF;
        // Only the high nibble goes out here; getStatusByte1Low emits only bit 0x08.
        return String.format(Locale.CHINA, "%02X", statusBytes[1] & 0xF0);
    }

    public String getStatusByte1Low() {
        capability2Value = statusBytes[1] & 0xFF;
        return String.format(Locale.CHINA, "%02X", statusBytes[1] & 0x08);
    }

    public void setCapability3Bit7(boolean enable) {
        capability3Value = withBit(enable, capability3Value, 0x80);
    }

    public void setCapability3Bit3(boolean enable) {
        capability3Value = withBit(enable, capability3Value, 0x08);
    }

    public String getCapabilitiesHex() {
        capability2Value = statusBytes[1] & 0xFF;
        // With the defaults this gives "E00088".
        return String.format(Locale.CHINA, "%02X%02X%02X", capability1Value & 0xFF, capability2Value & 0xFF, capability3Value & 0xFF);
    }

    public void setCapability4Bit7(boolean enable) {
        capability4Value = withBit(enable, capability4Value, 0x80);
    }

    public void setCapability4Bit6(boolean enable) {
        capability4Value = withBit(enable, capability4Value, 0x40);
    }

    public String getCapability4Hex() {
        return String.format("%02X", capability4Value);
    }

    public void setExtendedEnabled(boolean enabled) {
        extendedEnabled = enabled;
    }

    public boolean isExtendedEnabled() {
        return extendedEnabled;
    }

    public void setTagData(String hex1, String hex2, String hex3) {
        tagData = padTo12Digits(hex1) + padTo12Digits(hex2) + padTo12Digits(hex3);
    }

    public String getTagData() {
        return tagData;
    }

    public void putRecordEntry(int index, String hex1, String hex2, String hex3) {
        // Indices outside 0..15 are ignored, and reusing an index replaces its entry.
        if (index < 0 || index >= 16) {
            return;
        }
        // Each entry is three padded 12-digit values: 36 characters, or 18 bytes.
        String entry = padTo12Digits(hex1) + padTo12Digits(hex2) + padTo12Digits(hex3);
        recordTable.put(index, entry);
    }

    public String getRecordData() {
        String result = "";
        if (recordTable == null) {
            return result;
        }
        // Entries may be stored at any index from 0 to 15, so walk the whole index range
        for (int i = 0; i < 16; i++) {
            String entry = recordTable.get(i);
            if (entry != null) {
                // Missing indices are skipped, so entries at 0 and 5 come out back to back.
                result = result + entry;
            }
        }
        return result;
    }

    public String buildTlv() {
        String dataValue = getRecordData();
        String dataTag = "";
        if (dataValue != null && dataValue.length() != 0) {
            // n entries give 18n bytes. Two entries give 36 bytes and "DF810224". Eight give 144
            // bytes, which is above 127, so the tag becomes "DF81028190". All sixteen give 288
            // bytes, where "120" is padded to "0120", giving "DF8102820120".
            int byteLength = dataValue.length() / 2;
            if (byteLength > 127) {
                String lengthHex = String.format(Locale.CHINA, "%02X", byteLength);
                if ((lengthHex.length() & 1) == 1) {
                    lengthHex = "0" + lengthHex;
                }
                dataTag = String.format(Locale.CHINA, "DF81028%d" + lengthHex + dataValue, lengthHex.length() / 2);
            } else {
                dataTag = String.format(Locale.CHINA, "DF8102%02X" + dataValue, byteLength);
            }
        }

        // With extended mode off, both tags go out with zero length whatever tag data or records
        // are stored; with it on, dataTag is empty if no record was stored.
        String dfTag = isExtendedEnabled() ? ("DF810312" + getTagData() + dataTag) : "DF810200DF810300";
        // The tag prefixes carry fixed lengths, such as 04 for the four status bytes and 01 for
        // each single byte, so the value getters must keep those digit counts.
        return "9F6E04" + getStatusBytesHex() + "9F6D01" + getStatusHex() + "DF811701" + getCapability1Hex() + "DF811B01" + getCapability4Hex() + "DF811F01" + getCapability3MaskedHex() + dfTag;
    }
}
