/*
 * Encodes and decodes BER-style tag-length-value data, converting between hex strings and bytes
 * through ByteUtils2. Encoding appends the tag bytes, a short- or long-form length and the value
 * into a ByteArrayBuilder. parseTlvMap walks the bytes into a tag-to-value map, while
 * findTlvValues walks the hex string directly and collects every value for one tag.
 */
package com.dorvovan.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TlvCodec {

    public static byte[] encodeTlvHex(String tags, String data_hex){
        return encodeTlv(tags, ByteUtils2.hexToBytes(data_hex));
    }

    /**
     * Null data yields an empty array without the tag being read.
     */
    public static byte[] encodeTlv(String tag, byte[] data) {
        ByteArrayBuilder tlv;
        if(data==null)
            return new byte[0];
        tlv = new ByteArrayBuilder(32);
        appendTlv(tlv, tag, data);
        return tlv.toByteArray();
    }

    public static void appendTlv(ByteArrayBuilder array, String tag, byte[] data) {
        int len;
        if(data==null)
            return;
        len = data.length;
        // A zero-length value is dropped entirely, tag included. Lengths up to 127 take one byte,
        // up to 255 take 0x81 plus one byte, and larger ones take 0x82 plus two bytes: a 300-byte
        // value is encoded as 82 01 2C.
        if(len>0) {
            array.append(ByteUtils2.hexToBytes(tag));
            if (len > 0xFF) {
                array.append((byte) 0x82);
                array.append((byte) ((len >> 8) & 0xFF));
            } else if (len > 0x7F) {
                array.append((byte) 0x81);
            }
            array.append((byte) (len & 0xFF));
            array.append(data);
        }
    }
    /**
     * Parse TLV hex string and return a map of tag -> value
     * @param tlv_hex TLV hex string
     * @return map of tags to values
     */
    public static Map<String, String> parseTlvMap(String tlv_hex) {

        byte[] d = ByteUtils2.hexToBytes(tlv_hex);

        Map<String, String> tlvMap = new HashMap<>(64);
        byte[] tag, val;
        int i=0;
        int l=0;

        while(i<d.length) {
            String tag_hex;
            int tag_index, t;

            t = i;
            // tagLength reads one to three tag bytes, and the length field follows directly after
            // them.
            i+=tagLength(d, i);
            tag = Arrays.copyOfRange(d, t, i);

            tag_hex = ByteUtils2.bytesToHex(tag);
            tag_index = i;

            int len;
            // A set high bit marks the long form, whose low bits count the length bytes: 81 90
            // gives 144 and 82 01 2C gives 300. In the short form the byte itself is the length.
            if((d[i]&0x80)==0x80) {
                len = (d[i]&0x7F);
                tag_index+=1;
                switch(len) {
                    case 2: l = ((d[i+1]<<8)&0xFF00) + (d[i+2]&0xFF); break;
                    case 1: l = d[i+1]&0xFF; break;
                    default:
                }
                tag_index+=len;
                i+=1+len;
            }else {
                l = d[i]&0xFF;
                tag_index+=1;
                i+=1;
            }
            val = new byte[l];
            System.arraycopy(d, tag_index, val, 0, l);
            i+=l;
            // A repeated tag overwrites the earlier value, so the map keeps only the last
            // occurrence; findTlvValues returns all of them.
            tlvMap.put(tag_hex, ByteUtils2.bytesToHex(val));
        }
        return tlvMap;
    }
    /**
     * Find the TLVs in hex buffer with matching tag
     * @param tlv_hex TLV hex string
     * @param tag Tag to look for
     * @return Values of all found
     */
    public static List<String> findTlvValues(String tlv_hex, String tag) {
        int index=0;
        List<String> values = new ArrayList<>();
        if(tlv_hex==null||tlv_hex.length()%2!=0)
            throw new RuntimeException("Invalid tlv, null or odd length");
        while(index<tlv_hex.length()) {
            String t;
            String l_hex;
            String v_hex;
            int l;
            try {
                t = tlv_hex.substring(index, index + 2);
                index += 2;
                // If the first byte has its low five bits all set, the tag is two bytes, so
                // "9F02..." reads as tag 9F02. This walker never reads three-byte tags.
                int tag_bytes = (Integer.parseInt(t,16)&0x1F) == 0x1F ?
                        2 : 1;
                if(tag_bytes>1) {
                    t += tlv_hex.substring(index, index + 2);
                    index += 2;
                }
                l_hex = tlv_hex.substring(index, index + 2);
                index += 2;
                l = Integer.parseInt(l_hex, 16);
                // Above 0x80, the low bits count the length bytes that follow, read together as
                // one hex number: "82012C" gives 130 - 128 = 2 bytes, "012C", which is 300.
                if(l>128) {
                    int l_bytes = l-128;
                    l_hex = tlv_hex.substring(index, index + (l_bytes*2));
                    l = Integer.parseInt(l_hex, 16);
                    index += l_bytes*2;
                }
                // Lengths count bytes, but the string holds two hex characters per byte, hence the
                // doubling.
                final int len = l*2;
                v_hex = tlv_hex.substring(index, index+len);

                // Tags are compared ignoring case, and every match is kept in order, so repeated
                // tags all appear.
                if(tag.equalsIgnoreCase(t)) {
                    values.add(v_hex);
                }
                index+=l*2;
            }catch(NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            }catch(IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }
        return values;
    }
    /**
     * Returns 1 unless the first byte's low five bits are all set. In that case it returns 2, or 3
     * when the second byte's high bit is also set. For 9F 02 it returns 2; for DF 81 01 it returns
     * 3.
     */
    private static int tagLength(byte[] d, int i) {
        int len=1;
        for (int k=0;k<2;++k,++len)
            if((d[k+i]&(k==0?0x1F:0x80))!=(k==0?0x1F:0x80))
                break;
        return len;
    }
}
