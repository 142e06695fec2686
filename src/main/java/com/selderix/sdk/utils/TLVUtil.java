/*
 * Parses and edits TLV data held as uppercase hex strings. hexStrToBytes turns the text into
 * bytes, getTagLen and the length-byte rule find each element's tag, length and value, and
 * getTagToInt packs tag bytes into an int. unpack appends one TLV per complete element to the
 * instance's tlvList. removeTag walks the same layout only to find one tag's byte span and cut it
 * from the string.
 */
package com.selderix.sdk.utils;

import java.util.ArrayList;
import java.util.List;

public class TLVUtil {

    private static char[] HEX_VOCABLE = {'0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'};
    /**
     * Each call to unpack appends here without clearing, so reusing one instance for two strings
     * returns the elements of both.
     */
    public List<TLV> tlvList = new ArrayList<TLV>();

    public TLVUtil() {
        super();
    }

    /**
     * Tags are compared as hex text, so tag must be the exact uppercase hex of the tag bytes.
     * Example: for "9F0201AA5A0112" and tag "5A", 9F02 is two bytes and its length 01 skips AA. 5A
     * starts at byte 4 and its one-byte value ends at byte 7, the array length, so the result is
     * "9F0201AA". If the tag never appears, start stays -1 and the input is returned.
     */
    public static String removeTag(String tlv, String tag) {
        byte[] byteTlvs = hexStrToBytes(tlv);
        if (byteTlvs == null) {
            return tlv;
        }

        int start = -1, end = -1;
        int i = 0;
        int len = 0;
        while (i < byteTlvs.length) {
            int temp = i * 2;
            int tagLen = getTagLen(byteTlvs, i);
            if (i + tagLen >= byteTlvs.length) {
                return tlv;
            }
            String curTag = tlv.substring(temp, temp + tagLen * 2);
            if (curTag.equals(tag)) {
                start = i;
            }
            i = i + tagLen;

            // High bit set means the low seven bits count the length bytes that follow: 81 C8
            // gives 200 and 82 01 2C gives 300.
            if ((byteTlvs[i] & 0x80) == 0x80) {
                int count = 0x7f & (byteTlvs[i]);
                if (i + count >= byteTlvs.length) {
                    return tlv;
                }
                if (count == 1) {
                    len = byteTlvs[i + 1] & 0xff;
                } else if (count == 2) {
                    len = ((byteTlvs[i + 1] << 8) & 0xff00) + (byteTlvs[i + 2] & 0xff);
                }
                i = i + count + 1;
            } else {
                len = byteTlvs[i] & 0xff;
                i = i + 1;
            }
            i = i + len;
            if (curTag.equals(tag)) {
                end = i;
                break;
            }
        }
        // start and end are byte offsets, doubled into string offsets. Whatever lies before start
        // and from end onward is kept.
        if (start == 0 && end >= byteTlvs.length) {
            //全部移除
            return "";
        } else if (start == 0 && end < byteTlvs.length) {
            return tlv.substring(end * 2);
        } else if (start > 0 && end < byteTlvs.length) {
            StringBuilder ret = new StringBuilder();
            ret.append(tlv.substring(0, start * 2)).append(tlv.substring(end * 2));
            return ret.toString();
        } else if (start > 0 && end >= byteTlvs.length) {
            return tlv.substring(0, start * 2);
        } else {
            return tlv;
        }
    }

    /**
     * Two characters make one byte, high nibble first, and an odd trailing character is dropped.
     * Null or empty input gives null, which both callers treat as nothing to parse.
     */
    public static byte[] hexStrToBytes(String str) {
        if (str != null && !"".equals(str)) {
            byte[] bytes = new byte[str.length() / 2];
            char[] val = str.toCharArray();
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (toByte(val[i * 2]) << 4 | toByte(val[i * 2 + 1]));
            }
            return bytes;
        }
        return null;
    }

    /**
     * Counts one byte, plus one for each of up to two bytes from position whose low five bits are
     * all ones. So 9F 02 gives 2, 5A gives 1, and the result is at most 3.
     */
    public static int getTagLen(byte[] byteTlv, int position) {
        int size = 1;
        for (int i = 0; i < 2 && position + i < byteTlv.length && (byteTlv[position + i] & 0x1f) == 0x1f; i++) {
            size++;
        }
        return size;
    }

    public static byte toByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * tag 字节转换成整数（最多4字节）
     */
    public static int getTagToInt(byte[] tagValue, int position, int size) {
        // Big-endian, so 9F 02 becomes 0x9F02, and only the first four bytes count.
        int value = 0;
        int nameSize = Math.min(size, 4);
        for (int i = 0; i < nameSize; i++) {
            value = (value << 8) | (tagValue[position + i] & 0xff);
        }
        return value;
    }

    /**
     * 数组转换成十六进制字符串
     *
     * @return HexString
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // 字节高4位
            sb.append(HEX_VOCABLE[(b >> 4) & 0x0f]);
            // 字节低4位
            sb.append(HEX_VOCABLE[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 解析TLV串
     *
     * @param hexString
     * @return TLV 列表
     */
    public List<TLV> unpack(String hexString) {
        int pos = 0;//指针
        int valLen = 0;
        byte[] data = TLVUtil.hexStrToBytes(hexString);
        if (data == null) {
            return tlvList;
        }
        // A tag or length running past the end, or a value longer than the bytes left, stops the
        // loop and keeps the elements already added.
        while (pos < data.length) {
            TLV tlv = new TLV();
            int size = TLVUtil.getTagLen(data, pos);
            if (pos + size >= data.length) {
                break;
            }
            tlv.setTag(TLVUtil.getTagToInt(data, pos, size));
            pos = pos + size;
            if ((data[pos] & 0x80) == 0x80) {
                //TLV的‘L’所占字节位数大于1的情况（目前TLV串最多支持到2+n位）
                int nums = 0x7f & (data[pos]);
                if (pos + nums >= data.length) {
                    break;
                }
                if (nums == 1) {
                    valLen = data[pos + 1] & 0xff;
                } else if (nums == 2) {
                    valLen = ((data[pos + 1] << 8) & 0xff00) + (data[pos + 2] & 0xff);
                }
                pos = pos + nums + 1;
            } else {
                //TLV的‘L’只占1个字节的情况
                valLen = data[pos] & 0xff;
                pos = pos + 1;
            }
            if (valLen > data.length - pos) {
                break;
            }
            tlv.setLen(valLen);
            byte[] val = new byte[valLen];
            System.arraycopy(data, pos, val, 0, valLen);
            tlv.setValue(val);
            pos = pos + valLen;

            tlvList.add(tlv);
        }
        return tlvList;
    }

    public static class TLV {
        int tag;
        int len;
        byte[] value;

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public int getLen() {
            return len;
        }

        public void setLen(int len) {
            this.len = len;
        }

        public byte[] getValue() {
            return value;
        }

        public void setValue(byte[] value) {
            this.value = value;
        }
    }
}
