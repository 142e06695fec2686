package com.pos.util;

import android.text.TextUtils;

public class ByteUtils2 {

    /**
     * 16进制字符串转换为byte[]
     */
	public static byte[] hexToBytes(String hexString) {
		
		// Null or empty input returns null. With an odd length the last character is ignored.
		if(TextUtils.isEmpty(hexString))
			return null;
		
		byte[] result = new byte[hexString.length() / 2];
		char[] array = hexString.toUpperCase().toCharArray();
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (hexCharToNibble(array[i * 2]) << 4 | hexCharToNibble(array[i * 2 + 1]));
		}
		return result;
	}

	/**
	 * byte[]转换成16进制字符串
	 */
	public final static String bytesToHex(byte[] bytes) {
		// Two uppercase digits per byte: 0x0A gives "0A". Null input throws, unlike encodeHex.
		StringBuffer md5str = new StringBuffer(bytes.length);
		// 把数组每一字节换成16进制连成字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i] & 0xFF;

			String hex = Integer.toHexString(digital);
			if (hex.length() < 2) {

				md5str.append(0);
			}
			md5str.append(hex.toUpperCase());
		}
		return md5str.toString();
	}

	private static final String hexStr = "0123456789ABCDEF";

	private static byte hexCharToNibble(char c) {
		return (byte) hexStr.indexOf(c);
	}

	/**
	 * Convert the 32bit integer to byte[4]
	 * <br><b>Big Endian</b>
	 * @param num
	 * @return
	 */
	public static byte[] intToBigEndianBytes(int num) {
		byte bs[] = new byte[4];
		// 从最高位移动到最低位,每次取8位
		for (int i = 0; i < 4; i++) {
			// 0x12345678 gives 12 34 56 78.
			bs[i] = (byte) (num >>> (24 - i * 8));
		}
		return bs;
	}

	/**
	 * Convert the 32bit integer to byte[4]
	 * <br>
	 * <b>Little Endian</b>
	 * 
	 * @param num
	 * @return
	 */
	public static byte[] intToLittleEndianBytes(int num) {

		byte bs[] = new byte[4];
		// 0x12345678 gives 78 56 34 12.
		bs[0] = (byte) (num >> 0);
		bs[1] = (byte) (num >> 8);
		bs[2] = (byte) (num >> 16);
		bs[3] = (byte) (num >> 24);
		return bs;
	}

	/**
	 * Change the byte[4] to the int number.(
	 * <br>
	 * <B>Big Endian</B>)
	 * 
	 * @param c
	 * @return
	 */
	public static int bigEndianBytesToInt(byte[] c) {
		int s = 0;
		// Reads only the first four bytes; a shorter array throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 4; i++) {
			s <<= 8;
			s |= c[i] & 0xff; // 把byte转化成正数
		}
		return s;
	}

	/**
	 * Change the byte[4] to the int number.(
	 * <br>
	 * <b>Little Endian</b>)
	 * 
	 * @param c
	 * @return
	 */
	public static int littleEndianBytesToInt(byte[] c) {
		return ((c[0] & 0xff) << 0) | ((c[1] & 0xff) << 8) | ((c[2] & 0xff) << 16) | ((c[3] & 0xff) << 24);
	}

	/**
	 * Change the byte[2] to the first 2 byte to integer number.
	 * <br>
	 * <b>Big Endian</b>
	 * 
	 * @param c
	 * @return
	 */
	public static int twoBytesToInt(byte[] c) {

		int s = 0;
		// Unsigned result from the first two bytes: FF FF gives 65535.
		for (int i = 0; i < 2; i++) {
			s <<= 8;
			s |= c[i] & 0xff; // 把byte转化成正数
		}
		return s;
	}
	
	public static String encodeHex(byte[] input) {
        // Null gives an empty string. Output is uppercase: {0x0A, 0xFF} gives "0AFF".
        if (input == null) {
            return "";
        }
        char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        byte buf[] = new byte[2 * input.length];
        for (int i = 0; i < input.length; i++) {
            // The mask keeps only the nibble, so sign extension of negative bytes does not matter.
            buf[2 * i] = (byte) ((input[i] >> 4) & 0x0f);
            buf[2 * i + 1] = (byte) (input[i] & 0x0f);
        }
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            strBuf.append(digits[buf[i]]);
        }
        return strBuf.toString().toUpperCase();
    }

	public static short littleEndianBytesToShort(byte[] c) {
		// The short cast can turn negative: FF FF gives -1.
		return (short) (((c[0] & 0xff) << 0) | ((c[1] & 0xff) << 8));
	}

	public static short bigEndianBytesToShort(byte[] c) {
		return (short) (((c[0] & 0xff) << 8) | ((c[1] & 0xff) << 0));
	}

	public static byte[] shortToLittleEndianBytes(short num) {

		byte bs[] = new byte[2];

		for (int i = 0; i < 2; i++) {

			bs[i] = (byte) ((num >>> (i * 8)) & 0xFF);
		}
		return bs;
	}

	public static byte[] shortToBigEndianBytes(short num) {

		byte bs[] = new byte[2];

		bs[0] = (byte) ((num >>> 8) & 0xFF);
		bs[1] = (byte) (num & 0xFF);

		return bs;
	}

}
