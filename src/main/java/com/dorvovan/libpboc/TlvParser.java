/*
 * Decodes BER-TLV data given as a hex string, either into a tag-to-value map or into the list of
 * values for one tag. Both walk the elements in order and keep tags and values as hex text.
 * Neither descends into the value of a constructed tag.
 */
package com.dorvovan.libpboc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TlvParser {
    /**
     * 解析全部TLV格式字段到map
     *
     * @param tlvStr TLV格式编码字符串
     * @return 解析后的TLV数据
     */
    public static Map<String, String> parseTlvMap(String tlvStr) {
        int pos = 0;
        int len = 0;
        byte[] tlv = ByteStringUtil.fromHex(tlvStr);
        Map<String, String> map = new HashMap<>(64);
        // A repeated tag overwrites its earlier entry, so the map keeps the last value seen.
        while (pos < tlv.length) {
            int tagLen = tagLength(tlv, pos);
            String tag = ByteStringUtil.toHex(Arrays.copyOfRange(tlv, pos, pos + tagLen));
            pos += tagLen;
            // A set high bit means the low seven bits count the length bytes that follow: 81 90
            // gives 144, and 82 01 00 gives 256. Otherwise, the byte itself is the length.
            if ((tlv[pos] & 0x80) == 0x80) {
                int lenBytes = tlv[pos] & 0x7F;
                if (lenBytes == 1) {
                    len = tlv[pos + 1] & 0xFF;
                } else if (lenBytes == 2) {
                    len = ((tlv[pos + 1] & 0xFF) << 8) | (tlv[pos + 2] & 0xFF);
                }
                pos += 1 + lenBytes;
            } else {
                len = tlv[pos] & 0xFF;
                pos += 1;
            }
            byte[] value = new byte[len];
            System.arraycopy(tlv, pos, value, 0, len);
            pos += len;
            map.put(tag, ByteStringUtil.toHex(value));
        }
        return map;
    }

    public static List<String> findTlvValues(String tlv, String tag) {
        // 检查参数是否有效
        if (tlv == null || tlv.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }

        // 初始化结果列表
        List<String> result = new ArrayList<String>();

        // 开始处理 TLV 数据
        int pos = 0;
        // Works on hex characters, so every byte offset is doubled. Null or odd-length input is
        // rejected up front, and malformed content surfaces as a RuntimeException with the cause
        // attached.
        while (pos < tlv.length()) {
            try {
                // 获取 Tag
                String currentTag = tlv.substring(pos, pos + 2);
                String fullTag;
                // A first tag byte with its low five bits all set marks a two-byte tag, for
                // example 9F02; this loop never reads a third tag byte.
                if ((Integer.parseInt(currentTag, 16) & 0x1F) == 0x1F) {
                    fullTag = currentTag + tlv.substring(pos + 2, pos + 4);
                    pos += 4;
                } else {
                    fullTag = currentTag;
                    pos += 2;
                }

                // 获取 Length
                int len = Integer.parseInt(tlv.substring(pos, pos + 2), 16);
                pos += 2;
                // Only length bytes above 0x80 use the long form, so 81 90 reads 144, while 0x80
                // itself is taken as 128 bytes.
                if (len > 0x80) {
                    int lenBytes = len - 0x80;
                    len = Integer.parseInt(tlv.substring(pos, pos + lenBytes * 2), 16);
                    pos += lenBytes * 2;
                }

                // 获取 Value
                String value = tlv.substring(pos, pos + len * 2);
                pos += len * 2;

                // 如果 Tag 匹配，添加到结果列表
                if (tag.equalsIgnoreCase(fullTag)) {
                    result.add(value);
                }
            } catch (NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }

        // 返回结果列表
        return result;
    }

    /**
     * Returns 1 to 3. A second byte is counted when the first byte has its low five bits set, and
     * a third when that second byte has its high bit set: 5A gives 1, 9F02 gives 2 and 9F8101
     * gives 3.
     */
    private static int tagLength(byte[] tag, int pos) {
        int tagLen = 1;
        for (int i = 0; i < 2 && (i == 0 ? (tag[pos] & 0x1F) == 0x1F : (tag[pos + i] & 0x80) == 0x80); ++i) {
            tagLen += 1;
        }
        return tagLen;
    }
}
