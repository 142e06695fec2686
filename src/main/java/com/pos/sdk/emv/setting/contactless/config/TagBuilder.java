/*
 * Builds one uppercase hex string made of tagged fields for contactless settings. Setters flip
 * individual bits in five config bytes (bits0 to bits4). They also store a status byte, an
 * optional short data array and an unpredictable-number tag string. Meanwhile, a byte stream
 * collects two-byte encodings of tag numbers: the constructor seeds it, and addTags appends to it.
 * buildTagData reads all of this state and concatenates the fields in a fixed order.
 * setBits0Bit4(true) must run before setDataBytes, or the data is discarded.
 */
package com.pos.sdk.emv.setting.contactless.config;

import java.io.ByteArrayOutputStream;

public class TagBuilder {
    /**
     * Wrapped by buildTagData with a B4 prefix and half its length. For example, "9F3704" has 6
     * characters, so the length is 03 and the result is "B4039F3704".
     */
    private String unpredictableNumberTag = "9F3704";
    /**
     * Written after "DF8B1801" in the output; the default gives "DF8B180190".
     */
    private byte statusByte = (byte)0x90;
    /**
     * Written as the single value byte of the "DF8B0901" field. Its bit 4 gates setDataBytes.
     */
    private byte bits0 = (byte)0x00;
    private byte[] dataBytes = null;
    /**
     * Collects tag encodings across all calls and is never reset, so tags added earlier stay in
     * every later result.
     */
    private ByteArrayOutputStream outputStream = null;

    /**
     * These five bytes go into the "DF8B0905" field in the order bits1, bits5, bits2, bits3,
     * bits4. bits5 has no setter here, so it is always 00. With the defaults, the value is
     * "2000000080".
     */
    private byte bits1 = (byte)0x20;
    private byte bits5 = (byte)0x00;
    private byte bits2 = (byte)0x00;
    private byte bits3 = (byte)0x00;
    private byte bits4 = (byte)0x80;

    /**
     * Seeds the stream with tags 0x8C and 0x57, so it holds 8C 00 57 00 before any addTags call.
     * The local variable and the field refer to the same stream.
     */
    public TagBuilder() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        outputStream = byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] tag = intToBytes(0x8C);
        byteArrayOutputStream.write(tag, 0, tag.length);

        tag = intToBytes(0x57);
        outputStream.write(tag, 0, tag.length);
    }

    /**
     * Keeps only the low 16 bits, low byte first. For example, 0x8C gives {0x8C, 0x00} and 0x9F02
     * gives {0x02, 0x9F}.
     */
    private byte[] intToBytes(int tag) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (tag & 0xFF);
        bytes[1] = (byte) ((tag & 0xFF00) >>> 8);

        return bytes;
    }

    /**
     * Indexes are 1-based from the least significant bit, and an index outside 1 to 8 returns the
     * byte unchanged. For example, setBit(0x20, 4) gives 0x28.
     */
    private byte setBit(byte value, int index) {
        int value_int = value & 0xFF;
        if(index > 0 && index <= 8) {
            value_int |= (1 << (index - 1));
        }
        return (byte)(value_int & 0xFF);
    }

    /**
     * Same 1-based indexing as setBit. For example, clearBit(0x28, 6) gives 0x08.
     */
    private byte clearBit(byte value, int index) {
        int value_int = value & 0xFF;
        if(index > 0 && index <= 8) {
            value_int &= ~(1 << (index - 1));
        }
        return (byte)(value_int & 0xFF);
    }

    /**
     * Returns false for any index outside 1 to 8, whatever the byte holds.
     */
    private boolean isBitSet(byte value, int index) {
        int value_int = value & 0xFF;
        if(index > 0 && index <= 8) {
            return (value_int & (1 << (index - 1))) == (1 << (index - 1));
        }
        return false;
    }

    /**
     * Turns each byte into two uppercase ASCII hex digits, high nibble first. For example, {0x8C,
     * 0x05} gives "8C05".
     */
    private byte[] toHex(byte[] data) {
        byte[] hexs = new byte[data.length * 2];
        for(int i=0; i<data.length; i++) {
            if(((data[i] & 0xF0) >>> 4) <= 9) {
                hexs[i*2] = (byte) (((data[i] & 0xF0) >> 4) + '0');
            }
            else {
                hexs[i*2] = (byte) (((data[i] & 0xF0) >> 4) + 'A' - 10);
            }
            if((data[i] & 0x0F) <= 9) {
                hexs[i*2+1] = (byte)((data[i] & 0x0F) + '0');
            }
            else {
                hexs[i*2+1] = (byte)((data[i] & 0x0F) + 'A' - 10);
            }
        }
        return hexs;
    }

    public void setBits1Bit6(boolean set) {
        bits1 = set ? setBit(bits1, 6) : clearBit(bits1, 6);
    }

    public boolean isBits1Bit6() {
        return isBitSet(bits1, 6);
    }

    public void setBits1Bit5(boolean set) {
        bits1 = set ? setBit(bits1, 5) : clearBit(bits1, 5);
    }

    public boolean isBits1Bit5() {
        return isBitSet(bits1, 5);
    }

    /**
     * Bit 4 of bits1 has a separate enable/disable pair instead of a boolean setter.
     * isBits1Bit4Clear is simply the negation of isBits1Bit4.
     */
    public void enableBits1Bit4() {
        bits1 = setBit(bits1, 4);
    }

    public boolean isBits1Bit4() {
        return isBitSet(bits1, 4);
    }

    public void disableBits1Bit4() {
        bits1 = clearBit(bits1, 4);
    }

    public boolean isBits1Bit4Clear() {
        return !isBitSet(bits1, 4);
    }

    public void setBits1Bit3(boolean set) {
        bits1 = set ? setBit(bits1, 3) : clearBit(bits1, 3);
    }

    public boolean isBits1Bit3() {
        return isBitSet(bits1, 3);
    }

    public void setBits1Bit2(boolean set) {
        bits1 = set ? setBit(bits1, 2) : clearBit(bits1, 2);
    }

    public boolean isBits1Bit2() {
        return isBitSet(bits1, 2);
    }

    public void setBits2Bit8(boolean set) {
        bits2 = set ? setBit(bits2, 8) : clearBit(bits2, 8);
    }

    public boolean isBits2Bit8() {
        return isBitSet(bits2, 8);
    }

    public void setBits2Bit7(boolean set) {
        bits2 = set ? setBit(bits2, 7) : clearBit(bits2, 7);
    }

    public boolean isBits2Bit7() {
        return isBitSet(bits2, 7);
    }

    public void setBits2Bit6(boolean set) {
        bits2 = set ? setBit(bits2, 6) : clearBit(bits2, 6);
    }

    public boolean isBits2Bit6() {
        return isBitSet(bits2, 6);
    }

    public void setBits2Bit5(boolean set) {
        bits2 = set ? setBit(bits2, 5) : clearBit(bits2, 5);
    }

    public boolean isBits2Bit5() {
        return isBitSet(bits2, 5);
    }

    public void setBits3Bit7(boolean set) {
        bits3 = set ? setBit(bits3, 7) : clearBit(bits3, 7);
    }

    public boolean isBits3Bit7() {
        return isBitSet(bits3, 7);
    }

    public void setBits3Bit4(boolean set) {
        bits3 = set ? setBit(bits3, 4) : clearBit(bits3, 4);
    }

    /**
     * Reads bit 4 of bits3, the same bit that setBits3Bit4 writes.
     */
    public boolean isBits3Bit6() {
        return isBitSet(bits3, 4);
    }

    public void setBits3Bit2(boolean set) {
        bits3 = set ? setBit(bits3, 2) : clearBit(bits3, 2);
    }

    public boolean isBits3Bit2() {
        return isBitSet(bits3, 2);
    }

    public void setBits3Bit1(boolean set) {
        bits3 = set ? setBit(bits3, 1) : clearBit(bits3, 1);
    }

    public boolean isBits3Bit1() {
        return isBitSet(bits3, 1);
    }

    public void setBits4Bit7(boolean set) {
        bits4 = set ? setBit(bits4, 7) : clearBit(bits4, 7);
    }

    public boolean isBits4Bit7() {
        return isBitSet(bits4, 7);
    }

    public void setBits4Bit6(boolean set) {
        bits4 = set ? setBit(bits4, 6) : clearBit(bits4, 6);
    }

    public boolean isBits4Bit6() {
        return isBitSet(bits4, 6);
    }

    public void setBits4Bit5(boolean set) {
        bits4 = set ? setBit(bits4, 5) : clearBit(bits4, 5);
    }

    public boolean isBits4Bit5() {
        return isBitSet(bits4, 5);
    }

    public void setBits4Bit4(boolean set) {
        bits4 = set ? setBit(bits4, 4) : clearBit(bits4, 4);
    }

    public boolean isBits4Bit4() {
        return isBitSet(bits4, 4);
    }

    public void setBits4Bit1(boolean set) {
        bits4 = set ? setBit(bits4, 1) : clearBit(bits4, 1);
    }

    public boolean isBits4Bit1() {
        return isBitSet(bits4, 1);
    }

    public void setBits0Bit8(boolean set) {
        bits0 = set ? setBit(bits0, 8) : clearBit(bits0, 8);
    }

    public boolean isBits0Bit8() {
        return isBitSet(bits0, 8);
    }

    public void setBits0Bit7(boolean set) {
        bits0 = set ? setBit(bits0, 7) : clearBit(bits0, 7);
    }

    public boolean isBits0Bit7() {
        return isBitSet(bits0, 7);
    }

    @Deprecated
    public void setBits0Bit6(boolean set) {
        bits0 = set ? setBit(bits0, 6) : clearBit(bits0, 6);
    }

    public boolean isBits0Bit6() {
        return isBitSet(bits0, 6);
    }

    public void setBits0Bit5(boolean set) {
        bits0 = set ? setBit(bits0, 5) : clearBit(bits0, 5);
    }

    public boolean isBits0Bit5() {
        return isBitSet(bits0, 5);
    }

    public void setBits0Bit4(boolean set) {
        bits0 = set ? setBit(bits0, 4) : clearBit(bits0, 4);
    }

    public boolean isBits0Bit4() {
        return isBitSet(bits0, 4);
    }

    public void setBits0Bit3(boolean set) {
        bits0 = set ? setBit(bits0, 3) : clearBit(bits0, 3);
    }

    public boolean isBits0Bit3() {
        return isBitSet(bits0, 3);
    }

    public void setBits0Bit2(boolean set) {
        bits0 = set ? setBit(bits0, 2) : clearBit(bits0, 2);
    }

    public boolean isBits0Bit2() {
        return isBitSet(bits0, 2);
    }

    public void setBits0Bit1(boolean set) {
        bits0 = set ? setBit(bits0, 1) : clearBit(bits0, 1);
    }

    public boolean isBits0Bit1() {
        return isBitSet(bits0, 1);
    }

    /**
     * Stores a copy only when the array holds 1 to 15 bytes and bit 4 of bits0 is set at the time
     * of the call. Any other case clears earlier data. Clearing bit 4 later does not remove data
     * already stored.
     */
    public void setDataBytes(byte[] data) {
        if(data != null && data.length > 0 && data.length < 16 && isBits0Bit4()) {
            dataBytes = new byte[data.length];
            System.arraycopy(data, 0, dataBytes, 0, dataBytes.length);
        }
        else {
            dataBytes = null;
        }
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public void setUnpredictableNumberTag(String tag) {
        unpredictableNumberTag = tag;
    }

    public String getUnpredictableNumberTag() {
        return unpredictableNumberTag;
    }

    /**
     * Returns the same string that buildTagData falls back to when the tag is null.
     */
    public String getTagPrefix() {
        String tag = "B4039F3704";

        String unpredictable_number = unpredictableNumberTag;

        // the configured tag does not change the returned prefix
        if(unpredictable_number != null) {
            unpredictable_number.length();
        }

        return tag;
    }

    public void setStatusByte(byte sw) {
        statusByte = sw;
    }

    public byte getStatusByte() {
        return statusByte;
    }

    /**
     * Each tag adds two bytes, low byte first, after the tags already in the stream. Duplicate
     * tags are kept, and null or empty input adds nothing.
     */
    public void addTags(int[] tags) {
        if(tags == null || tags.length == 0) {
            return;
        }
        for(int tag : tags) {
            byte[] tag_value = intToBytes(tag);
            outputStream.write(tag_value, 0, tag_value.length);
        }
    }

    /**
     * Never empty after construction, because the constructor's two tags always yield at least
     * "8C005700".
     */
    public String getTagsHex() {
        String tagsHex = "";

        byte[] tags = outputStream.toByteArray();
        if(tags != null && tags.length > 0) {
            tagsHex = new String(toHex(tags));
        }

        return tagsHex;
    }

    /**
     * The result is the concatenation of the status/config field, the doubled tag list, the bits0
     * field, the optional data field and the wrapped unpredictable-number tag, in that order.
     */
    public String buildTagData() {
        String unpredictableTag = getUnpredictableNumberTag();
        String dataTag = "";
        byte[] dataBytes = getDataBytes();
        String tagsTag = "";
        String tags = getTagsHex();
        // The tag list is written twice, under DF8B34 and DF8B35, each time preceded by its byte
        // count. With only the seeded tags, the count is 8 / 2 = 4, giving
        // "DF8B34048C005700DF8B35048C005700". The count stays two hex digits only while the list
        // is at most 255 bytes.
        if(tags != null && tags.length() > 0 && tags.length() % 2 == 0) {
            tagsTag = "DF8B34" + String.format("%02X", tags.length() / 2) + tags +
                    "DF8B35" + String.format("%02X", tags.length() / 2) + tags;
        }
        if(unpredictableTag == null) {
            unpredictableTag = "B4039F3704";
        }
        else {
            // Half the string length is used as the byte count, so the tag string is expected to
            // be an even number of hex characters.
            unpredictableTag = "B4" + String.format("%02X", unpredictableTag.length() / 2) + unpredictableTag;
        }
        if(dataBytes != null) {
            // For example, data {0x12, 0x34} gives "DF7F021234".
            dataTag = "DF7F" + String.format("%02X", dataBytes.length) + new String(toHex(dataBytes));
        }
        // With bits0 at its default of 0x00, this gives "DF8B090100".
        String SPTag = "DF8B0901" + String.format("%02X", bits0 & 0xFF);
        String VLTag = "DF8B0905" +
                String.format("%02X%02X%02X%02X%02X", bits1 & 0xFF, bits5 & 0xFF, bits2 & 0xFF, bits3 & 0xFF, bits4 & 0xFF) +
                "DF8B1801" + String.format("%02X", getStatusByte() & 0xFF);
        // With all defaults and no added tags, the VL part is "DF8B09052000000080DF8B180190", and
        // the string ends with "DF8B090100B4039F3704".
        return VLTag + tagsTag + SPTag + dataTag + unpredictableTag;
    }
}
