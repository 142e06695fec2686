/*
 * Decodes and encodes BER-TLV-style data, keyed by uppercase hex tag strings. decodeTlv walks the
 * bytes: readTag takes the tag, readLength and valueLength take the length, and the value is
 * copied and stored. For constructed tags it recurses, so nested entries land in the same flat
 * map, and a repeated tag overwrites the earlier one. Encoding turns each map entry into tag hex,
 * encodeLength hex and value hex, skipping tags that fail isValidTag when checking is on. Output
 * follows HashMap order, so field order is not kept.
 */
package com.pos.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TlvUtil {

    /**
     * 解析TLV数据
     * @param byteData
     * @return map 返回一个map,tag值作为key,value值作为value
     */
    public static Map<String, byte[]> decodeTlv(byte[] byteData) {

        // Null input returns an empty map, not null.
        Map<String, byte[]> resultMap = new HashMap<String, byte[]>();
        if (byteData == null)
            return resultMap;

        int currentPosition = 0;

        while (currentPosition < byteData.length) {

            // 计算tag字节
            byte[] tag = readTag(byteData, currentPosition);
            currentPosition += tag.length;
            // A tag that uses up the rest of the data has no length to read, so it is dropped.
            if (currentPosition >= byteData.length)
                break;

            // 计算length字节
            byte[] length = readLength(byteData, currentPosition);
            currentPosition += length.length;
            // readLength pads with zeros when the declared length bytes run past the end, so this
            // check stops on truncated input.
            if (currentPosition > byteData.length)
                break;
            //取值域字节长度
            int realLength = valueLength(length);
            // A negative result marks an overflow in valueLength; either this or a value longer
            // than the bytes left ends decoding, and the entries read so far are kept.
            if (realLength < 0 || realLength > byteData.length - currentPosition)
                break;
            // 读取value字节
            byte[] value = Arrays.copyOfRange(byteData, currentPosition, currentPosition
                    + realLength);
            currentPosition += value.length;
            System.out.println("tag:" + ByteUtils2.encodeHex(tag) + " length：" + ByteUtils2.encodeHex(length) + " value:"
                    + ByteUtils2.encodeHex(value));
            // 以tag字节为key,value字节为value存入map
            resultMap.put(ByteUtils2.encodeHex(tag), value);
            // tag字节是否是构造的
            if (isConstructed(tag)) {

                // Children are merged after the parent is stored, so a child with the parent's tag
                // replaces the parent's bytes.
                resultMap.putAll(decodeTlv(value));
            }
        }
        return resultMap;
    }

    private static int valueLength(byte[] length) {
        //多字节长度：跳过首字节，其余字节为长度值
        int from = length.length <= 1 ? 0 : 1;
        long value = 0;
        for (int i = from; i < length.length; i++) {
            value = (value << 8) | (length[i] & 0xFF);
            // Accumulating in a long lets lengths above Integer.MAX_VALUE be detected before the
            // int cast.
            if (value > Integer.MAX_VALUE)
                return -1;
        }
        return (int) value;
    }

    /**
     * 将解析出的TLV数据，以十六进制字符串的形式输出
     * 
     * @param byteData
     * @return
     */
    public static Map<String, String> decodeTlvAsHex(byte[] byteData) {
        Map<String, byte[]> tlvData = decodeTlv(byteData);
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, byte[]> entry : tlvData.entrySet()) {
            result.put(entry.getKey(), ByteUtils2.encodeHex(entry.getValue()));
        }
        return result;
    }

    /**
     * TLV encoding of values given as hex strings; the tags are taken as given.
     */
    public static String encodeMap(Map<String, String> hexData) {
        Map<String, byte[]> tlvData = new HashMap<String, byte[]>();
        for (Map.Entry<String, String> entry : hexData.entrySet()) {
            String hex = entry.getValue();
            // hexToBytes returns null for an empty string, so an empty value is mapped to an empty
            // array.
            tlvData.put(entry.getKey(), "".equals(hex) ? new byte[0] : ByteUtils2.hexToBytes(hex));
        }
        return encodeTlv(tlvData, false);
    }

    /**
     * TLV编码
     * @param tlvData 传入一个map,其中key值为tag节点
     * @return
     */
    public static String encodeTlv(Map<String, byte[]> tlvData) {
        return encodeTlv(tlvData, true);
    }

    /**
     * TLV编码
     * @param tlvData
     * @param checkTag false:不对tag进行校验
     * @return
     */
    public static String encodeTlv(Map<String, byte[]> tlvData, boolean checkTag) {
        StringBuffer tvlString = new StringBuffer();
        for (Map.Entry<String, byte[]> entry : tlvData.entrySet()) {
            String field = encodeField(entry.getKey(), entry.getValue(), checkTag);
            // Entries whose tag fails validation are left out without any error.
            if (field != null)
                tvlString.append(field);
        }
        return tvlString.toString();
    }

    private static String encodeField(String tag, byte[] content, boolean checkTag) {
        StringBuffer result = new StringBuffer();
        // The tag string is checked as bytes but written exactly as given, so its case and form
        // pass through unchanged.
        if (checkTag && !isValidTag(ByteUtils2.hexToBytes(tag)))
            return null;
        byte[] length = encodeLength(content.length);
        result.append(tag).append(ByteUtils2.encodeHex(length)).append(ByteUtils2.encodeHex(content));
        return result.toString();
    }

    /**
     * 判断tag字节是否是构造型的tag
     * 
     * @param data
     * @return
     */
    private static boolean isConstructed(byte[] data) {

        // Bit 0x20 of the first tag byte marks a constructed tag; 0x70 >>> 5 is 3, and 3 & 1 is 1,
        // so 0x70 is constructed.
        int value = data[0] >>> 5;
        value &= 0x01;
        if (value == 1) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * 从字节流中依次读取tag字节
     * 
     * @param sourceData
     * @param start
     * @return byte[] tag字节
     */
    private static byte[] readTag(byte[] sourceData, int start) {

        int tag_length = 1;
        for (int i = start; i < sourceData.length; i++) {

            if (tag_length == 1) {

                // Low five bits all set mean further tag bytes follow; for 9F 02, 0x9F continues
                // and 0x02 ends the tag, giving 9F02.
                int value = sourceData[i] & 0x1F;
                if (value == 0x1F) {
                    tag_length += 1;
                } else {
                    break;
                }
            } else {

                int highBit = sourceData[i] >>> 7 & 0x01;
                int lowBits = sourceData[i] & 0x7F;

                // A following byte with its high bit set and nonzero low bits extends the tag; at
                // the end of the data, copyOfRange pads the tag with zeros.
                if (highBit == 1 && lowBits != 0) {
                    tag_length += 1;
                } else {
                    break;
                }
            }
        }
        return Arrays.copyOfRange(sourceData, start, start + tag_length);
    }

    /**
     * 从字节流中依次读取value长度字节
     * 
     * @param sourceData
     *            被解析的字节流
     * @param start
     *            起始位置
     * @return
     */
    private static byte[] readLength(byte[] sourceData, int start) {

        int length_length = 1;// 长度字段大小
        byte highBit = (byte) (sourceData[start] >>> 7 & 0x01);

        if (highBit == 1) {
            // Long form: the low seven bits count the extra length bytes, so 0x82 yields a
            // three-byte length field.
            length_length = length_length + (sourceData[start] & 0x7F);
        }
        return Arrays.copyOfRange(sourceData, start, start + length_length);
    }

    /**
     * 判断TAG字节是否正确
     * 
     * @param tag
     *            tag的字节
     *            单字节tag：低5位不能全为1。<br>
     *            多字节tag：首字节低5位全为1，中间字节最高位为1，最后一个字节最高位为0。<br>
     * @return 正确返回true,否则返回false
     */
    public static boolean isValidTag(byte[] tag) {
        if (tag == null || tag.length == 0)
        	return false;
        int tagLength = tag.length;
        // Multi-byte rule: the first byte's low five bits are all set, the middle bytes have the
        // high bit set and the last byte has it clear; 9F 02 passes, while 9F 82 fails.
        if(tagLength > 1){	//多字节判断
	        if ((tag[0] & 0x1F) != 0x1F) {
				System.out.println("tagLength : " + tagLength + ", but tag doesn't need next byte, false");
				return false;
			}
			for(int i = 1 ; i < tagLength ; i ++){
				if(i == tagLength - 1){
					if ((tag[i] & 0x80) == 0x80) {
						System.out.println("tag last, but tag need next byte, false");
						return false;
					}
				}else{
					if ((tag[i] & 0x80) != 0x80) {
						System.out.println("tag middle, but tag doesn't need next byte, false");
						return false;
					}
				}
			}
        }else{
	        // 如果后5位都为1,表示tag的第二个字节也是tag
	        if ((tag[0] & 0x1F) == 0x1F) {
				System.out.println("tagLength : 1, but tag need next byte, false");
				return false;
			}
        }
        return true;
    }

    /**
     * 计算并编码length域的数据
     * 
     * @param length
     *            value的字节长度
     * @return length域的数据
     */
    private static byte[] encodeLength(int length) {
        byte result[];
        // Short form is one byte holding the length, so 5 becomes 05 and 127 becomes 7F.
        if (length <= 0x7f) {
            String valueOfLength = Integer.toHexString(length).toUpperCase();
            if (valueOfLength.length() % 2 != 0) {
                valueOfLength = "0" + valueOfLength;
            }
            result = ByteUtils2.hexToBytes(valueOfLength);
        } else {
            String valueOfLength = Integer.toHexString(length).toUpperCase();
            if (valueOfLength.length() % 2 != 0) {
                valueOfLength = "0" + valueOfLength;
            }
            byte[] value = ByteUtils2.hexToBytes(valueOfLength);
            result = new byte[value.length + 1];
            // The first byte is 0x80 ORed with the count of following bytes: 200 gives 81 C8, and
            // 300 pads 12C to 012C, giving 82 01 2C.
            result[0] = (byte) (result[0] | value.length & 255);
            result[0] |= 128;
            System.arraycopy(value, 0, result, 1, value.length);
        }
        return result;
    }
}
