/*
 * Static helpers for the byte work of device messages: copying, comparing and slicing arrays, hex
 * and packed-BCD conversion, text encoding, BER-style TLV packing and parsing, two-byte BCD length
 * prefixes, cents formatting and file copies. Most array work funnels into copyRange, which
 * shortens a request to what both arrays can hold, so many helpers truncate or leave zero tails
 * instead of throwing. TLV parsing always reads a tag with readTlvTag and then its length and
 * value with readTlvLength, advancing one position counter. The only static field the methods read
 * is charset, used by toGbkBytes, so changing it changes every helper built on toGbkBytes.
 */
package com.mf.mpos.util;

import android.annotation.SuppressLint;
import android.media.SoundPool;
import android.util.Log;

import com.mf.mpos.pub.TlvEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Lint's default-locale warning is suppressed for the whole class; the toUpperCase and
 * String.format calls here use the device's default locale, so the decimal separator in the cents
 * formatters follows it.
 */
@SuppressLint("DefaultLocale")
public class ByteUtils3 {

    private static int pendingFlag = 0;
    private static int pendingCount = 0;
    private static String miscDir = "pub.misc";
    private static SoundPool soundPool = null;
    /**
     * Encoding used by toGbkBytes and everything built on it (pad, copyStringBytes, compareString,
     * writeHexField, writeAsciiLong, packTlvString, toLvBytes); toBytes, toCStringBytes,
     * bytesToString and decodeGbk name "GBK" directly and ignore this field.
     */
    public static String charset = "GBK";

    /**
     * Decimal text of number padded by pad; e.g. padInt(42, "0", 5, 0) gives "00042".
     */
    static public String padInt(int number, String fill, int totalCount, int whichEnd) {
        return pad(String.valueOf(number), fill, totalCount, whichEnd);
    }

    static public String padLong(long number, String fill, int totalCount, int whichEnd) {
        return pad(String.valueOf(number), fill, totalCount, whichEnd);
    }

    /**
     * Lengths are counted in encoded bytes, not chars, and fill is added whole until the byte
     * count reaches totalCount, so a multi-byte fill can overshoot: pad("7", "ab", 4, 1) gives
     * "7abab". whichEnd 0 prepends and any other value appends; a source already at or over
     * totalCount comes back unchanged. An empty source or fill makes toGbkBytes return null, so
     * reading its length throws NullPointerException.
     */
    static public String pad(String source, String fill, int totalCount, int whichEnd) {
        int t = toGbkBytes(source).length, f = toGbkBytes(fill).length;

        while (t < totalCount) {
            if (whichEnd==0) {
                source = fill + source;
            } else {
                source += fill;
            }

            t += f;
        }

        return source;
    }

    public static void fillBytes(byte[] f, int ch, int len) {
        fillRange(f, 0, ch, len);
    }

    /**
     * Only the low eight bits of ch are stored. An index past the end stops the loop after
     * printing the trace, leaving the bytes already written in place.
     */
    public static void fillRange(byte[] f, int off, int ch, int len) {
        for (int i = 0; i < len; i++) {

            try {
                f[i + off] = (byte) (ch & 0xFF);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     *  复制数据
     */
    public static int copyBytes(byte[] dest, byte[] source, int len)
    {
        // Copies from index 0 of both arrays; the returned count is len after clamping to both
        // array sizes.
        return copyRange(dest, 0, source, 0, len);
    }


    /**
     *  实现数组之间的复制
     */
    public static int copyRange(byte[] destination, int des_off, byte[] source, int source_off, int len)
    {
        // len is cut first to the room left in destination, then to the bytes left in source, and
        // that clamped value is returned; e.g. a 4-byte destination at offset 2 with len 5 copies
        // and returns 2. An offset past the end makes len negative, so nothing is copied and the
        // negative value comes back.
        try
        {
            if(len> destination.length-des_off)
            {
                len = destination.length-des_off;
            }
            if(len> source.length-source_off)
            {
                len = source.length-source_off;
            }
            for(int i=0;i<len;i++)
            {
                destination[des_off + i] = source[source_off + i];
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * 将字符串中的字符转换成字节填充到字节数组
     * @param data
     * @param off
     * @param s
     * @param len
     * @return
     */
    public static int copyStringBytes(byte[] data, int off, String s, int len)
    {
        // Encodes s with charset and copies at most len of its bytes to data at off, returning the
        // clamped count.
        byte[] sData = toGbkBytes(s);
        return copyRange(data, off, sData, 0, len);
    }

    /**
     * 比较两个数组中len个数据是否相等
     */
    public static int compareBytes(byte[] data1, byte[] data2, int len)
    {
        return compareRange(data1, 0, data2, 0, len);
    }

    /**
     *  比较数组中,两个数组范围内的len个数据是否相等
     */
    public static int compareRange(byte[] data1, int off1, byte[] data2, int off2, int len)
    {
        // Bytes are compared as signed values, so 0x80 counts as smaller than 0x7F. The result is
        // 1 or -1 at the first differing byte; if an index runs past either array the loop stops
        // and, with no difference found so far, 0 is returned.
        byte a, b;
        for(int i=0; i<len; i++)
        {
            try
            {
                a = data1[i + off1];
                b = data2[i + off2];
            }
            catch (Exception e)
            {
                e.printStackTrace();
                break;
            }
            if(a > b) return 1;
            if(a < b) return -1;
        }
        return 0;
    }

    /**
     * Compares the charset encoding of s against data starting at off.
     */
    public static int compareString(byte[] data, int off, String s, int len)
    {
        byte[] sData = toGbkBytes(s);
        return compareRange(data, off, sData, 0, len);
    }

    /**
     * 复制数据
     * @param dest
     * @param doff
     * @param src
     * @param soff
     * @param len	源数据长度
     */
    public static void copyInto(byte[] dest, int doff, byte[] src, int soff, int len)
    {
        // Same as copyRange, but the clamped count is discarded.
        copyRange(dest, doff, src, soff, len);
    }

    /**
     * 数组转换成十六进制字符串
     */
    public static String toHex(byte[] data)
    {
        // Every byte becomes two uppercase hex digits because the digit count passed is twice the
        // length: {0x0A, 0xFF} gives "0AFF"; null gives "".
        if(data == null)
        {
            return "";
        }
        return bytesToHex(data, data.length*2, 0);
    }

    /**
     * 将十六进制字符串转换成字符串
     * @param str
     * @return
     */
    public static String hexToString(String str)
    {
        // Each pair of hex digits becomes one char with that code, so "4142" gives "AB". The
        // substring end is advanced inside the call, so an odd-length input throws
        // StringIndexOutOfBoundsException on its last digit, and a non-hex pair throws
        // NumberFormatException.
        if (str == null)
        {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < str.length();)
        {
            result.append((char)Integer.parseInt(str.substring(i, i+=2), 16));
        }
        return result.toString();
    }

    /**
     * 系统把每个字节的数转化为2位十六进制数
     */
    public static String bytesToHex(byte[] data, int dataSize, int aligin)
    {
        // dataSize counts hex digits, not bytes: the first (dataSize+1)/2 bytes are converted and
        // dataSize digits kept. With an odd count, aligin 1 drops the leading nibble and any other
        // value drops the trailing one; e.g. {0x01, 0x23} with dataSize 3 gives "123" for aligin 1
        // and "012" for 0. data must hold at least (dataSize+1)/2 bytes.
        String ret = "";
        for (int i = 0; i < (dataSize + 1) / 2; i++) {
            String tmp = Integer.toHexString(0xff & data[i]).toUpperCase();
            if (tmp.length() == 1) {
                ret += "0" + tmp;
            } else {
                ret += tmp;
            }
        }

        int n = 0;
        if (((dataSize & 1) == 1) && (aligin == 1)) {
            n = 1;
        }
        return safeSubstring(ret, n, n + dataSize);
    }

    /**
     * 屏蔽字符串转换成十六进制字符串后末尾的F
     */
    public static String stripTrailingF(String a)
    {
        // Removes a single uppercase F only, so "12FF" becomes "12F"; a null argument throws
        // NullPointerException.
        if(a.endsWith("F"))
        {
            a = safeSubstring(a, 0, a.length()-1);
        }
        return a;
    }

    /**
     * 字节转换成十六进制字符串，可选去掉末尾的F
     * @param source
     * @param genByte
     * @param dataL
     * @param aligin
     * @return
     */
    public static String bcdToString(byte[] source, int genByte, int dataL, boolean aligin)
    {
        // genByte is the hex digit count and dataL the alignment flag for bytesToHex; e.g. {0x12,
        // 0x34, 0x5F} with genByte 6, dataL 0 and aligin true gives "12345F" and then "12345".
        String result = ByteUtils3.bytesToHex(source, genByte, dataL);
        if(aligin)
        {
            result = stripTrailingF(result);
        }
        return result;
    }

    /**
     * len serves both as the slice's byte count and as bytesToHex's digit count, so only the first
     * (len+1)/2 bytes of the slice reach the result; sof is the alignment flag.
     */
    public static String hexSliceToString(byte[] data, int off, int len, int sof)
    {
        return bytesToHex(slice(data, off, len), len, sof);
    }

    /**
     * @param source
     * @param off
     * @param len
     * @param isLeft (1:去左边多余F; 0:去右边多余F)
     * @param result
     * @param resoff
     */
    public static int readHexField(byte[] source, int off, int len, int isLeft, byte[] result, int resoff)
    {
        // Slices len bytes from off and hands them to writeHexField with len as the digit count
        // and isLeft as the alignment flag, so an odd len with isLeft 1 drops the leading nibble.
        return writeHexField(slice(source, off, len), len, isLeft, result, resoff);
    }

    /**
     * The parameter named off is passed as the hex digit count and len as the alignment flag. The
     * digits are encoded with charset and copied into dest at dof; the encoded length is returned,
     * or -1 when the hex text is empty and toGbkBytes gives null. E.g. {0xAB} with off 2 writes
     * the bytes 'A' 'B' and returns 2.
     */
    public static int writeHexField(byte[] source, int off, int len, byte[] dest, int dof)
    {
        byte[] s;
        if((s = toGbkBytes(bytesToHex(source, off, len))) != null)
        {
            copyRange(dest, dof, s, 0, s.length);
            return s.length;
        }
        return -1;
    }

    /**
     * Decodes all of a, padding an odd length with a trailing 0 nibble, and copies the bytes to
     * destination at dof; "1A2" writes 0x1A 0x20 and returns 2.
     */
    public static int writeHexString(byte[] destination, int dof, String a, int aof, int byteLen)
    {
        byte[] s = hexToBytes(a, a.length(), 0);
        copyRange(destination, dof, s, 0, s.length);
        return s.length;
    }

    /**
     * 将十六进制字符中的字符转换字符串转换成字节填充到字节数组
     * @param source
     * @param off
     * @param result
     * @param resoff
     * @return
     */
    public static int hexDecodeInto(byte[] source, int off, byte[] result, int resoff)
    {
        // Decodes source as GBK text and parses it as hex with off as the digit count and resoff
        // as the padding flag; the bytes land at index 0 of result and off is returned.
        byte[] b = null;
        int ofs;
        b = hexToBytes(bytesToString(source), off, resoff);
        ofs = 0;
        copyRange(result, ofs, b, 0, b.length);
        return off;
    }

    /**
     * 将字节填充的十六进制字符转换成字符串填充到字节数组
     * @param source
     * @param origLen
     * @param targetLen
     * @param result
     * @param resoff
     * @return
     */
    public static  int hexEncodeInto(byte[] source, int origLen, int targetLen, byte[] result, int resoff)
    {
        // origLen is the offset and targetLen the byte count taken from source as GBK text, which
        // is then parsed as targetLen hex digits with resoff as the padding flag; the bytes land
        // at index 0 of result and targetLen is returned.
        byte[] b = null;
        int ofs;
        b = hexToBytes(decodeGbk(source, origLen, targetLen), targetLen, resoff);
        ofs = 0;
        copyRange(result, ofs, b, 0, b.length);
        return targetLen;
    }

    /**
     * Takes len characters from off; if that range lies outside data, safeSubstring yields "" and
     * the result is (len+1)/2 zero bytes.
     */
    public static byte[] decodeHexSlice(String data, int off, int len, int posfill)
    {
        return hexToBytes(safeSubstring(data, off, off + len), len, posfill);
    }

    /**
     * Parses the whole string; an odd length gets a trailing 0 nibble.
     */
    public static byte[] hexStringToBytes(String data)
    {
        return hexToBytes(data, data.length(), 0);
    }

    /**
     *  将十六进制字符串转换为字节数组
     * @param data
     * @param dataLen
     * @param posfill (0:表示字符尾部补0; 1:表示字符头部补0;)
     * @return
     */
    public static byte[] hexToBytes(String data, int dataLen, int posfill)
    {
        // Padding depends on the parity of dataLen, not of data's own length. The result always
        // has (dataLen+1)/2 bytes; a pair that fails to parse or falls past the end is logged and
        // skipped, leaving 0 or dropping the extra digits. E.g. "ABC" with dataLen 3 gives {0x0A,
        // 0xBC} for posfill 1 and {0xAB, 0xC0} for posfill 0.
        if ((dataLen % 2) ==1)
        {
            if (posfill == 1)
            {
                data = "0" + data;
            }
            else
            {
                data = data  + "0";
            }
        }
        int n = dataLen + 1; //  如果是奇数长的話,多加一个字节
        // (n / 2) * 2 / 2 equals n / 2, which is dataLen/2 rounded up: 4 digits give 2 bytes and 5
        // give 3.
        int byte_len = (n / 2) * 2 / 2;

        byte[] result = new byte[byte_len];
        for (int i = 0; i < data.length(); i += 2)
        {
            String asc = ByteUtils3.safeSubstring(data, i, i + 2);
            try
            {
                int t = Integer.decode("0x" + asc);
                result[i / 2] = (byte)t;
            }
            catch(Exception e)
            {
                Log.v("error", "asc2hex error");
            }
        }
        return result;
    }

    /**
     * 定长的int型转十六进制，转十六进制不够补0
     * @param i
     * @param totallen
     * @param posfill
     * @return
     */
    public static byte[] intToBcd(int i, int totallen, int posfill)
    {
        // Writes the decimal digits of i as packed BCD in totallen bytes (totallen*2 nibbles).
        // posfill 1 pads with leading zeros, so 5 with totallen 2 gives 00 05; posfill 0
        // left-aligns with zero nibbles after, giving 50 00. If i has more digits than fit, the
        // leading ones are kept: 12345 with totallen 2 gives 12 34.
        String is = String.valueOf(i);
        int t = totallen*2;
        if(is.length()<t)
        {
            if(posfill==0)
            {
                for (int j = 0; j < t - is.length(); j++)
                {
                    is += "0";
                }
            }
            else
            {
                is = String.format("%0" + t + "d", i);
            }
        }
        byte[] result = hexToBytes(is, t,posfill);
        return  result;
    }

    /**
     * Each int is narrowed to its low byte before logging, so 0x1FF appears as FF.
     */
    public static void logInts(String tag, String hits, int[] data, int length)
    {
        byte[] tData = new byte[length];
        for (int i = 0; i < length; i++)
        {
            tData[i] = (byte) data[i];
        }

        logBytesLength(tag, hits, tData, length);
    }

    /**
     * Logs all of data; a null array throws NullPointerException.
     */
    public static void logBytes(String tag, String hits, byte[] data)
    {

        logBytesLength(tag, hits, data, data.length);
    }

    /**
     * Output is hits, one space, then each byte as two uppercase hex digits with no separator,
     * e.g. "rx 01AB", logged at info level under tag. A length beyond data's size throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void logBytesLength(String tag, String hits, byte[] data, int length)
    {
        String outStr = hits + " ";
        int i = 0, t;
        for (i = 0; i < length; i++)
        {
            t = data[i];
            if (t < 0)
            {
                t += 0x100;
            }
            String temp1 = Integer.toHexString(t).toUpperCase();
            if (t < 0x10)
            {
                temp1 = "0" + temp1;
            }
            outStr += temp1;
        }
        if(outStr != null)
        {
          Log.i(tag, outStr);
        }

    }

    /**
     * 切割字节数组
     * @param data
     * @param offset	切割起始位置
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static byte[] sliceFrom(byte[] data, int offset)
    {
      // An offset greater than data.length makes the count negative, so slice throws
      // NegativeArraySizeException.
      return slice(data, offset, data.length - offset);
    }

    /**
     * 切割字节数组
     * @param data
     * @param offset	切割起始位置
     * @param count		切割长度
     * @return
     */
    public static byte[] slice(byte[] data, int offset, int count)
    {
        // The result always has count bytes; when data has fewer from offset, copyRange clamps and
        // the tail stays zero: slice({1,2,3}, 2, 4) gives {3,0,0,0}.
        byte[] result = new byte[count];
        copyRange(result, 0, data, offset, count);
        return result;
    }

    /**
     * The type is chosen by simple class name, so only exact String, byte[] (decoded as GBK),
     * Integer and Long are converted; any other type, like null, gives "".
     */
    public static String toStringValue(Object o)
    {
        String result = "";
        if (o == null)
        {
            return result;
        }
        String cName = o.getClass().getSimpleName();
        if (cName.compareTo("String") == 0)
        {
            result = (String) o;
        }
        else if (cName.compareTo("byte[]") == 0)
        {
            result = bytesToString((byte[]) o);
        }
        else if (cName.compareTo("Integer") == 0)
        {
            result = ((Integer) o).toString();
        }
        else if (cName.compareTo("Long") == 0)
        {
            result = ((Long) o).toString();
        }
        return result;
    }

    /**
     * A String is encoded as GBK regardless of charset, a byte[] is returned as the same array,
     * and an Integer becomes four big-endian bytes, e.g. 258 gives 00 00 01 02; other types and
     * null give an empty array.
     */
    public static byte[] toBytes(Object o)
    {
        byte[] result = new byte[0];
        if (o == null)
        {
            return result;
        }
        String cName = o.getClass().getSimpleName();
        if (cName.compareTo("String") == 0)
        {
            String s = (String) o;
            try
            {
                result = s.getBytes("GBK");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        else if (cName.compareTo("byte[]") == 0)
        {
            result = (byte[]) o;
        }
        else if (cName.compareTo("Integer") == 0)
        {
            Integer i = (Integer) o;
            result = new byte[4];
            writeIntBigEndian(i.intValue(), result, 0, 4);
        }
        else
        {
            return result;
        }
        return result;
    }

    /**
     * int型按大端模式写入指定数目的字节到字节数组
     * @param a
     * @param data
     * @param offset
     * @param count		写入字节数
     */
    public static void writeIntBigEndian(int a, byte[] data, int offset, int count)
    {
        // The bytes are built in a temporary array and written through copyRange, so any that fall
        // past the end of data are dropped without an exception. A count above 4 fills the extra
        // leading bytes with the sign: 1 with count 6 gives 00 00 00 00 00 01.
        int i = a;
        byte[] temp = new byte[count];
        for (int j = 0; j < count; j++)
        {
            // Uses shifts. The value yields its low count bytes: 0x1234 with count 2 gives 12 34.
            // A negative value sign-extends: -1 with count 4 gives FF FF FF FF.
            temp[count -j -1] = (byte)(i & 0xFF);
            i >>= 8;
        }
        copyRange(data, offset, temp, 0, count);
    }

    /**
     * int型按小端模式写入指定数目的字节到字节数组
     * @param a
     * @param data
     * @param offset
     * @param count
     */
    public static void writeIntLittleEndian(int a, byte[] data, int offset, int count)
    {
        // Same as writeIntBigEndian with the byte order reversed; copyRange drops bytes past the
        // end of data, and a count above 4 puts the sign fill at the end.
        int i = a;
        byte[] temp = new byte[count];
        for (int j = 0; j < count; j++)
        {
            // Uses shifts, with the low byte first: 0x1234 with count
            // 2 gives 34 12, and -1 with count 4 gives FF FF FF FF.
            temp[j] = (byte)(i & 0xFF);
            i >>= 8;
        }
        copyRange(data, offset, temp, 0, count);
    }

    /**
     * 指定字节数读取字节数据按照big-endian模式到整形变量中
     * @param data
     * @param offset	读取起始位置
     * @param count		数据长度
     * @return
     */
    public static int readIntBigEndian(byte[] data, int offset, int count)
    {
        // Each byte is taken unsigned and shifted in by multiplying by 256, so {0x01, 0x02} gives
        // 258. With count 4 and a first byte of 0x80 or more the int wraps negative (FF FF FF FF
        // gives -1), and more than four bytes keep only the low 32 bits.
        int t, i = 0;
        int j = 0;
        for (j = 0; j < count; j++)
        {
            t = data[offset + j];
            if (t < 0)
            {
                t += 0x100;
            }
            i *= 256;
            i += t;
        }
        return i;
    }

    /**
     * 按照UTF-8读取以0结束的字节数据到字符串
     * @param data
     * @return
     */
    public static String readUtf8CString(byte[] data)
    {
        // The length is the index of the first zero byte, or the whole array if there is none; a
        // leading zero yields "". "UTF8" is an accepted Java alias for UTF-8.
        int i = 0;
        while ((i < data.length) && (data[i] != 0))
        {
            i++;
        }
        if (i >= data.length)
        {
            i = data.length;
        }
        return decodeBytes(data, 0, i, "UTF8");
    }

    /**
     * 按照GBK读取以0结束的字节数据到字符串
     * @param data
     * @param off
     * @param count
     * @return
     */
    public static String readGbkCString(byte[] data, int off, int count)
    {
        // Scans at most count bytes from off; if a zero is found only the bytes before it are
        // decoded, otherwise all count bytes are.
        int i = 0;
        while ((i < count) && (data[off + i] != 0))
        {
            i++;
        }
        if (i < count)
        {
            count = i;
        }
        return decodeBytes(data, off, count, "GBK");
    }

    /**
     * 把字节按照GBK转换成字符串
     * @param data
     * @return
     */
    public static String bytesToString(byte[] data)
    {
        // Decodes with GBK directly, not with the charset field.
        if (data == null)
        {
            return "";
        }
        return decodeGbk(data, 0, data.length);
    }

    /**
     * 按照指定编码类型解析字节数组到字符串
     * @param data
     * @param off
     * @param count
     * @param charset
     * @return
     */
    public static String decodeBytes(byte[] data, int off, int count, String charset)
    {
        // A count of 0 or less returns "". slice pads a short range with zero bytes, which decode
        // as NUL characters; an unknown charset name prints the trace and returns "".
        String result = "";
        if (count <= 0)
        {
            return result;
        }
        byte[] tmp = slice(data, off, count);
        try
        {
            result = new String(tmp, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按照GBK编码方式解析字节到字符串
     * @param data
     * @param off
     * @param cnt
     * @return
     */
    public static String decodeGbk(byte[] data, int off, int cnt)
    {
        // off is the start index and cnt the byte count.
        return decodeBytes(data, off, cnt, "GBK");
    }

    /**
     * 日期格式化
     * @param pattern
     * @return
     */
    public static String formatDate(String pattern)
    {
        // Formats the current time with pattern in the default locale and time zone; e.g. "HHmmss"
        // gives six digits of the current time. java.sql.Date extends java.util.Date, so
        // SimpleDateFormat accepts it.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        Date dete = new Date(calendar.getTimeInMillis());
        return format.format(dete);
    }

    /**
     * Maps a signed byte to 0–255, e.g. (byte) 0xF0 to 240.
     */
    public static int unsignedByte(byte b)
    {
        int n = b;
        if (n < 0)
        {
            n += 0x100;
        }
        return n;
    }

    /**
     * 获取压缩的bcd属性
     * @param data
     * @param len
     * @return
     */
    public static long bcdToLong(byte[] data, int len)
    {
        // Each byte adds two decimal digits, high nibble first, so {0x12, 0x34} gives 1234. A
        // nibble above 9 is added as 10 to 15 and carries into the digit before it: {0x1A} gives
        // 20. Nine bytes (18 digits) fit in a long; more can overflow.
        long result = 0L;
        if ((data == null) || (len <= 0))
        {
            return result;
        }
        for (int i = 0; i < len; i++)
        {
            result = result * 10L + unsignedByte(data[i]) / 16;
            result = result * 10L + unsignedByte(data[i]) % 16;
        }
        return result;
    }

    /**
     * 字符串日期格式化
     * @param source
     * @return
     */
    public static String formatDateYymmdd(String source)
    {
        // Six characters "AABBCC" become "20AA/BB/CC", with the century fixed at 20; any other
        // length gives "", and null throws NullPointerException.
        String result = "";
        if (source.length() != 6)
        {
            return result;
        }
        result = result + "20";
        result = result + ByteUtils3.safeSubstring(source, 0, 2) + "/";
        result = result + ByteUtils3.safeSubstring(source, 2, 4) + "/";
        result = result + ByteUtils3.safeSubstring(source, 4, 6);
        return result;
    }


    /**
     * 字符串时间格式化
     * @param source
     * @return
     */
    public static String formatTimeHhmmss(String source)
    {
        // "123456" becomes "12:34:56"; any other length gives "".
        String result = "";
        if (source.length() != 6)
        {
            return result;
        }
        result = result + ByteUtils3.safeSubstring(source, 0, 2) + ":";
        result = result + ByteUtils3.safeSubstring(source, 2, 4) + ":";
        result = result + ByteUtils3.safeSubstring(source, 4, 6);
        return result;
    }

    /**
     * The first 13 bytes of dest are zeroed, then the decimal text is written from index 0, so
     * 1234 leaves '1' '2' '3' '4' followed by zeros. Text longer than 13 characters also
     * overwrites bytes after the zeroed area, and a dest shorter than 13 bytes is filled only up
     * to its end.
     */
    public static void writeAsciiLong(byte[] dest, long value)
    {
        String sValue = String.valueOf(value);
        byte[] sData = ByteUtils3.toGbkBytes(sValue);
        ByteUtils3.fillBytes(dest, 0, 13);
        ByteUtils3.copyBytes(dest, sData, sData.length);
    }

    /**
     * 睡眠时间
     * @param millis
     */
    public static void sleepQuietly(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // Thread.sleep clears the interrupt status when it throws, so it is set again here for
            // the caller.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 判断字符串数组中是否包含某个字符串
     * @param strs
     * @param item
     * @return
     */
    public static boolean containsString(String[] strs, String item)
    {
        // Exact, case-sensitive match through item.equals, so null array entries never match but a
        // null item throws NullPointerException.
        for (int i = 0; i < strs.length; i++)
        {
            if (item.equals(strs[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 字节填充对齐操作
     * @param data
     * @return
     */
    public static byte[] padToBlock(byte[] data)
    {
        // Rounds the length up to a multiple of 8 and pads with zero bytes: 5 bytes become 8, 8
        // stay 8, 0 stay 0. copyBytes clamps to data's size, so only data's own bytes are copied.
        int len = (data.length + 7) / 8 * 8;
        byte[] result = new byte[len];
        fillBytes(result, 0, len);
        copyBytes(result, data, len);
        return result;
    }

    /**
     * 按位异或
     * @param dest
     * @param doff
     * @param data
     * @param soff
     * @param count
     */
    public static void xorInto(byte[] dest, int doff, byte[] data, int soff, int count)
    {
        // XORs in place into dest with no clamping, so a range past either array throws
        // ArrayIndexOutOfBoundsException after the earlier bytes have already changed.
        for (int i = 0; i < count; i++)
        {
            dest[doff + i] = (byte)(dest[doff + i] ^ data[soff + i]);
        }
    }

    /**
     *  字符转成GBK字节
     * @param str
     * @return
     */
    public static byte[] toGbkBytes(String str)
    {

        // Encodes with the charset field. An empty string returns null rather than an empty array,
        // as does an unsupported charset; a null str throws NullPointerException.
        byte[] data = null;
        if(str.length()>0)
        {
            try
            {
                data = str.getBytes(charset);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return  data;
    }


    /**
     * 字符以charset的方式转成字节
     * @param str
     * @param charset
     * @return
     */
    public static byte[] toCharsetBytes(String str, String charset)
    {

        // Same as toGbkBytes but with the given charset; "" gives null.
        byte[] data = null;
        if(str.length()>0)
        {
            try
            {
                data = str.getBytes(charset);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return  data;
    }


    /**
     * 从字符到GBK字与\0
     * @param str
     * @return
     */
    public static byte[] toCStringBytes(String str)
    {
        // Appends one zero byte to the GBK encoding, so "" gives {0} and "ab" gives 'a' 'b' 0.
        byte[] result = new byte[1];
        result[0] = 0;
        try
        {
            byte[] tmp = str.getBytes("GBK");
            result = new byte[tmp.length + 1];
            fillBytes(result, 0, result.length);
            copyBytes(result, tmp, tmp.length);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * TLV编码
     * @param data
     * @param off
     * @param tag
     * @param tagLen
     * @param value
     * @param valueLen
     * @return
     */
    public static int packTlvEntry(byte[] data, int off, byte[] tag, int tagLen, byte[] value, int valueLen)
    {
        // The tag length must agree with the first tag byte: low five bits all set (0x1F) needs
        // two bytes and anything else one, otherwise -1 comes back. Values longer than 16777215
        // give -2. Returns the bytes written; e.g. tag 9F 02 with a 6-byte value writes 9F 02 06
        // followed by the value and returns 9.
        int p = off;
        if ((tagLen < 1) || (tagLen > 2)) {
            return -1;
        }
        if(   (((tag[0] & 0x1F) == 0x1f) && tagLen != 2)
                || (((tag[0] & 0x1F) != 0x1f) && tagLen != 1) )
        {
            return -1;
        }

        ByteUtils3.copyRange(data, p, tag, 0, tagLen);
        p += tagLen;
        // Below 128 the length is one byte; larger lengths use 0x81, 0x82 or 0x83 followed by one
        // to three big-endian bytes, so 300 is written as 82 01 2C.
        if (valueLen < 128)
        {
            data[p] = (byte)(valueLen & 0xFF);
            p++;
            ByteUtils3.copyRange(data, p, value, 0, valueLen);
            p += valueLen;
        }
        else if (valueLen >= 128 && valueLen <= 255)
        {
            data[p] = (byte)0x81;
            p++;
            data[p] = (byte)(valueLen & 0xFF);
            p++;
            ByteUtils3.copyRange(data, p, value, 0, valueLen);
            p += valueLen;
        }
        else if (valueLen > 255 && valueLen <= 65535)
        {
            data[p] = (byte)0x82;
            p++;
            data[p] = (byte)((valueLen >> 8)  & 0xFF);
            p++;
            data[p] = (byte)(valueLen & 0xFF);
            p++;
            ByteUtils3.copyRange(data, p, value, 0, valueLen);
            p += valueLen;
        }
        else if (valueLen > 65535 && valueLen <= 16777215)
        {
            data[p] = (byte)0x83;
            p++;
            data[p] = (byte)((valueLen >> 16)  & 0xFF);
            p++;
            data[p] = (byte)((valueLen >> 8)  & 0xFF);
            p++;
            data[p] = (byte)(valueLen & 0xFF);
            p++;
            ByteUtils3.copyRange(data, p, value, 0, valueLen);
            p += valueLen;
        } else {
            return -2;
        }
        return p - off;
    }

    /**
     * TLV编码
     * @param data
     * @param off
     * @param tag
     * @param tagLen
     * @param value
     * @return
     */
    public static int packTlvString(byte[] data, int off, byte[] tag, int tagLen, String value)
    {
        // An empty value makes toGbkBytes return null, so v.length throws NullPointerException.
        byte[] v = toGbkBytes(value);
        return packTlvEntry(data, off, tag, tagLen, v, v.length);
    }

    /**
     * 转成TLV格式
     * @param data
     * @param off
     * @param tlvList
     * @return
     */
    public static int packTlvList(byte[] data, int off, Vector<TlvEntry> tlvList)
    {
        // Packs each entry back to back from off using its tag, tagLen, value and valueLen fields;
        // a failure stops packing with the earlier entries already written.
        int a;
        int offset = off;

        for (int i = 0; i < tlvList.size(); i++)
        {
            a = packTlvEntry(data, offset, tlvList.get(i).tag, tlvList.get(i).tagLen, tlvList.get(i).value, tlvList.get(i).valueLen);
            if (a < 0)
            {
                return a;
            }
            offset += a;
        }

        // Returns the end offset, which is off plus the bytes written, not the count, or the
        // negative code of the first entry that fails.
        return offset;
    }

    /**
     * 解包TLV格式的报文区转为TlvEntry列表
     */
    public static int parseTlvList(Vector<TlvEntry> tlvList, byte[] data, int len)
    {
        // Entries are appended to tlvList, keeping what it already holds. pos moves past the tag,
        // the length field and the value each round; len bounds the loop while readTlvLength
        // checks against data.length. Returns 1 when the loop ended on a negative length read,
        // otherwise 0; entries read before a failure stay in the list.
        int entryLen = 0;
        int pos = 0;
        TlvEntry entry;
        while (pos < len)
        {
            entry = new TlvEntry();
            int a = readTlvTag(entry, data, pos);
            if (a < 0)
            {
                entryLen = a;
                break;
            }
            pos += a;
            a = readTlvLength(entry, data, pos);
            if (a < 0)
            {
                entryLen = a;
                break;
            }
            pos += a + entry.valueLen;
            // An entry is added whenever the length read is not negative, including the 0 returned
            // for an unsupported first length byte.
            tlvList.add(entry);
            entryLen = a;
        }
        return entryLen < 0 ? 1 : 0;
    }

    /**
     * 解包TLV格式的报文区转为HashMap
     */
    public static HashMap<String, byte[]> parseTlvMap(byte[] data, int len)
    {
        // Keys are the tag as uppercase hex, e.g. "9F02", matching what mapGet builds; a repeated
        // tag overwrites the earlier value. A negative length read ends parsing quietly with the
        // entries found so far.
        HashMap<String,byte[]> tlvMap = new HashMap();
        int pos = 0;
        TlvEntry entry;
        while (pos < len)
        {
            entry = new TlvEntry();
            int addLen = readTlvTag(entry, data, pos);
            if (addLen < 0)
            {
                break;
            }
            pos += addLen;
            addLen = readTlvLength(entry, data, pos);
            if (addLen < 0)
            {
                break;
            }
            pos += addLen + entry.valueLen;
            tlvMap.put(bytesToHex(entry.tag, entry.tagLen * 2, 0), entry.value);
        }
        return tlvMap;
    }

    /**
     * The key is the uppercase hex of every byte in tag, so tag must hold exactly the tag bytes:
     * {0x9F, 0x02} looks up "9F02".
     */
    public static byte[] mapGet(HashMap<String,byte[]> tlvMap, byte[] tag)
    {
        String sTag = toHex(tag);
        return tlvMap.get(sTag);
    }

    /**
     * 根据标签取TLV
     * @param tag
     * @param data
     * @param len
     * @param entryOffset
     * @param entryLen
     * @return
     */
    public static int findTlv(byte[] tag, byte[] data, int len, int[] entryOffset, int[] entryLen)
    {
        // Finds the first entry whose tag equals tag, sets entryOffset[0] to where its tag starts
        // and entryLen[0] to its total size, and returns 0; otherwise -1, also when a length read
        // fails after a match. Example: in 5A 02 11 22 9F 02 01 33, tag 9F 02 is found at offset 4
        // with length 4.
        boolean isFound = false;
        int pos = 0;
        TlvEntry entry;
        while (!isFound && pos < len)
        {
            entry =  new TlvEntry();
            int a = readTlvTag(entry, data, pos);
            if (a < 0) {
                break;
            }
            if (entry.tagLen == tag.length)
            {
                if (compareBytes(entry.tag, tag, entry.tagLen) == 0)
                {
                    isFound = true;
                    entryOffset[0] = pos;
                }
            }
            pos += a;
            a = readTlvLength(entry, data, pos);
            if (a < 0)
            {
                return -1;
            }
            pos += a + entry.valueLen;
            if (isFound)
            {
                entryLen[0] = pos - entryOffset[0];
            }
        }
        if (isFound) {
            return 0;
        }
        return -1;
    }

    /**
     * read TLV tag
     */
    public static int readTlvTag(TlvEntry entry, byte[] data, int offset)
    {
        // Only one- and two-byte tags are recognized: a first byte whose low five bits are all
        // set, like 0x9F, gives two, and any other, like 0x5A, gives one. Returns the tag length.
        int p;
        if ((data[offset] & 0x1F) == 0x1f) {
            p = 2;
        } else {
            p = 1;
        }
        entry.tagLen = p;
        copyRange(entry.tag, 0, data, offset, entry.tagLen);
        return entry.tagLen;
    }

    /**
     * read TLV length
     */
    public static int readTlvLength(TlvEntry entry, byte[] data, int offset) {
        // Returns how many length bytes were consumed and, on success, sets valueLen and passes
        // the value's offset and size to readValue. 0 comes back when offset is at or past the
        // end, the first byte is 0x80 or above 0x83, or an exception is caught; a first byte of 0
        // returns 1 without touching the entry. -1 means the long form's bytes or the value
        // overrun data. E.g. 82 01 2C gives a 300-byte value and returns 3.
        int p = 0;
        try {
            if (data.length <= offset) {
                return 0;
            }
            int length = data[offset] & 0xFF;
            int i;
            if (length == 0) {
                return 1;
            } else if (128 > length) {
                i = length;
                p = 1;
            } else if (129 == length) {
                if (data.length - offset < 2) {
                    return -1;
                }
                i = data[(offset + 1)] & 0xFF;
                p = 2;
            } else if (130 == length) {
                if (data.length - offset < 3) {
                    return -1;
                }
                i = ((data[(offset + 1)] & 0xFF) << 8) + (data[(offset + 2)] & 0xFF);
                p = 3;
            } else if (131 == length) {
                if (data.length - offset < 4) {
                    return -1;
                }
                i = ((data[(offset + 1)] & 0xFF) << 16) + ((data[(offset + 2)] & 0xFF) << 8) + (data[(offset + 3)] & 0xFF);
                p = 4;
            } else {
                return 0;
            }
            // The value must fit in the bytes left after the length field; the check uses
            // data.length, not any message length the caller tracks.
            if (i < 0 || i > data.length - offset - p) {
                return -1;
            }
            entry.valueLen = i;
            entry.readValue(data, offset + p, i);
        } catch (Exception e) {
            e.printStackTrace();
            p = 0;
        }
        return p;
    }

    /**
     * 返回TlvEntry列表中标签等于tag的索引
     * @param tlvEntries
     * @param tag
     * @param tagLen
     * @return
     */
    public static int indexOfTag(Vector<TlvEntry> tlvEntries, byte[] tag, int tagLen)
    {
        // Linear search returning the first index whose tagLen and tag bytes both match, or -1.
        for (int i = 0; i < tlvEntries.size(); i++) {
            if ((tlvEntries.get(i)).tagLen == tagLen) {
                if (compareBytes((tlvEntries.get(i)).tag, tag, tagLen) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 返回data数组下标中第一次出现source的索引
     * @param data
     * @param off
     * @param source
     * @return
     */
    public static int indexOfBytes(byte[] data, int off, byte[] source)
    {
        // The first byte is compared before the full compareRange; the loop stops at the last
        // start where source still fits, so an off beyond that gives -1. E.g. data {1,2,3,2,3},
        // off 2 and source {2,3} return 3.
        for (int i = off; i <= data.length - source.length; i++) {
            if ((data[i] == source[0]) && (compareRange(source, 0, data, i, source.length) == 0)) {
                return i;
            }
        }
        // Returns -1 when there is no match. source must not be empty.
        return -1;
    }

    /**
     * A negative endIndex means to the end of the string. Any bad range or a null source prints
     * the trace and returns "".
     */
    public static String safeSubstring(String source, int beginIndex, int endIndex)
    {
        String result = "";
        try
        {
            result = (endIndex >= 0) ? source.substring(beginIndex, endIndex) : source.substring(beginIndex);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks, creating or overwriting dest; both streams are closed in finally
     * blocks, output first. Returns false when source does not exist or any exception occurs,
     * which includes a missing parent directory of dest.
     */
    public static Boolean copyFile(String source, String dest)
    {
        boolean BOK=true;
        try
        {
            if (new File(source).exists())
            {
                InputStream is = new FileInputStream(source);
                try {
                    FileOutputStream fos = new FileOutputStream(dest);
                    try {
                        byte[] buf = new byte[1024];
                        int n;
                        while ((n = is.read(buf)) != -1) {
                            fos.write(buf, 0, n);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
            else
            {
                BOK=false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            BOK=false;
        }
        return BOK;
    }

    /**
     * Creates newPath with its parents, copies each file in 5 KB chunks and recurses into
     * subdirectories. A failing subdirectory turns the result false but later entries are still
     * copied; an exception while copying a file ends the loop and returns false. If oldPath is not
     * a readable directory, list() returns null and the resulting exception also gives false.
     */
    public static Boolean copyDirectory(String oldPath, String newPath)
    {
        boolean BOK=true;
        try
        {
            new File(newPath).mkdirs();
            File a = new File(oldPath);
            String[] file = a.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    try {
                        FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                        try {
                            byte[] b = new byte[1024 * 5];
                            int len;
                            while ((len = input.read(b)) != -1) {
                                output.write(b, 0, len);
                            }
                            output.flush();
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }
                }
                if (temp.isDirectory())
                {
                    if (!copyDirectory(oldPath + "/" + file[i], newPath + "/" + file[i]))
                    {
                        BOK=false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            BOK=false;
        }
        return BOK;
    }

    /**
     * 取字符串中从i开始长度为j的以分为单位的金额, 格式化为两位小数
     * 例如 "000000008230" 格式化为 "82.30"
     */
    public static String formatAmountSlice(String s, int i, int j)
    {
        // Unlike formatAmountString, a non-numeric slice throws NumberFormatException here. E.g.
        // "AMT000000000150" with i 3 and j 12 gives "1.50".
        return formatCents(Long.parseLong(safeSubstring(s, i, i+j)));
    }

    // 例如 "000000000200" 格式化为 "2.00"
    public static String formatAmountString(String s)
    {
        // Anything Long.parseLong rejects, including null, counts as 0 and gives "0.00"; "-150"
        // gives "-1.50".
        long no;
        try
        {
            no = Long.parseLong(s);
        }
        catch (Exception e)
        {
            no = 0;
        }
        return formatCents(no);
    }

    /**
     * Divides by 100 as a double and rounds to two places, so 12345 gives "123.45"; amounts beyond
     * 2^53 cents lose precision.
     */
    public static String formatCents(long a)
    {
        Double price = Double.valueOf((double)a/100.0);
        return String.format("%.2f", price);
    }

    /**
     * 子字符串屏蔽（索引从0开始）
     * @param s
     * @return
     */
    public static String maskMiddle(String s)
    {
        // Encodes with the platform default charset, keeps the first 6 and last 4 bytes, replaces
        // the rest with '*' (42) and decodes as GBK. Fewer than 10 bytes give "". E.g.
        // "1234567890123" becomes "123456***0123".
        byte[] b = s.getBytes();
        int l = b.length;
        String result = new String();
        if(l <10)
        {
            return result;
        }
        for(int i = 6; i<l-4; i++)
        {
            b[i] = 42;
        }
        result = ByteUtils3.bytesToString(b);
        return result;
    }

    /**
     * 取字符串中从i开始长度为j的以分为单位的金额, 按"%.2f"格式化.
     * 0 --- 0.00
     * @param s
     * @param i
     * @param j
     * @return
     */
    public static String formatCentsSlice(String s, int i, int j)
    {
        // Same result as formatAmountSlice; a non-numeric slice throws NumberFormatException.
        return formatCentsAlt(Long.parseLong(safeSubstring(s, i, i+j)));
    }

    /**
     * 以分为单位的金额字符串格式化为两位小数, 解析失败按0处理
     * @param s
     * @return
     */
    public static String formatCentsString(String s)
    {
        // Gives the same string as formatAmountString for every input.
        long no;
        try
        {
            no = Long.parseLong(s);
        }
        catch (Exception e)
        {
            no = 0;
        }
        return formatCentsAlt(no);
    }

    /**
     * Same computation as formatCents.
     */
    public static String formatCentsAlt(long lcents)
    {
        Double price = (double)lcents/100.0;
        return String.format("%.2f", price);
    }

    /**
     * 字符串按GBK转成字节, 前面加2字节BCD长度
     * @param s
     * @return
     */
    public static byte[] toLvBytes(String s)
    {
        // Uses the charset field; an empty s gives null bytes and so only the prefix 00 00.
        byte[] data = toGbkBytes(s);
        return lvEncode(data);
    }

    /**
     * 字符串按指定编码转成字节, 前面加2字节BCD长度
     * @param s
     * @param ch
     * @return
     */
    public static byte[] toLvBytesCharset(String s, String ch)
    {
        // An empty s or an unknown charset also gives just 00 00.
        byte[] data = toCharsetBytes(s, ch);
        return lvEncode(data);

    }

    /**
     * The prefix is the length as four BCD digits, so 300 bytes get 03 00 before the data. Above
     * 9999 the leading four digits are kept, so 12345 bytes are prefixed 12 34.
     */
    public static byte[] lvEncode(byte[] data)
    {
        byte[] result = null;
        if(data != null)
        {
            result = new byte[2+data.length];
            copyBytes(result, intToBcd(data.length, 2, 1), 2);
            copyRange(result, 2, data, 0, data.length);
        }
        else
        {
            result = new byte[2];
            copyBytes(result, intToBcd(0, 2, 1), 2);
        }
        return result;
    }

    /**
     * 数据前面加2字节BCD长度
     * @param data
     * @param count 源数据长度
     * @return
     */
    public static byte[] lvEncodeLength(byte[] data, int count)
    {
        // Allocates count data bytes after the prefix; a null data leaves them zero, and a shorter
        // data leaves a zero tail.
        byte[] result = null;
        result = new byte[2+count];
        copyBytes(result, intToBcd(count, 2, 1), 2);
        if(data != null)
        {
            copyRange(result, 2, data, 0, count);
        }

        return result;
    }

    /**
     * 按开头2字节BCD长度取出数据
     * @param data
     * @return
     */
    public static byte[] lvDecode(byte[] data)
    {
        // Reads the prefix at index 0 and returns the data after it.
        return lvDecodeAt(data, 0);
    }

    /**
     * 按指定位置的2字节BCD长度取出其后的数据
     * @param data
     * @param off 0:自动去掉2字节长度，其他值则根据指定的offset后2个字节长度
     * @return
     */
    public static byte[] lvDecodeAt(byte[] data, int off)
    {
        // The two bytes at off are printed as hex and read as decimal, so BCD 03 00 means 300; a
        // nibble above 9 fails to parse and gives an empty array. The result always has the
        // decoded length, with a zero tail when data is shorter. E.g. {0x00, 0x03, 'a', 'b', 'c'}
        // gives the bytes of "abc".
        byte[] r = new byte[0];
        if(data == null)
        {
            return r;
        }
        if(data.length < off+2)
        {
            return r;
        }
        String slen = String.format("%02x%02x", data[off+0] , data[off+1]);
        try{
            int ln = 0;
            ln = Integer.parseInt(slen);
            r = new byte[ln];
            copyRange(r, 0, data, off+2, ln);
        }
        catch (NumberFormatException e)
        {
            return  r;
        }
        return r;
    }


    /**
     * 按第2、3字节的BCD长度减6, 从off处取出数据
     * @param data
     * @param off
     * @return
     */
    public static byte[] lvDecodeSub(byte[] data, int off)
    {
        // The length always comes from bytes 2 and 3, whatever off is; 6 is subtracted and that
        // many bytes are copied starting at off. E.g. bytes 2–3 of 00 10 give 4 bytes from off; a
        // result below 0 gives an empty array.
        byte[] r = new byte[0];
        if(data == null)
        {
            return r;
        }
        if(data.length < off+2)
        {
            return r;
        }
        if(data.length < 4)
        {
            return r;
        }
        String slen = String.format("%02x%02x", data[2] , data[3]);
        try{
            int ln = 0;
            ln = Integer.parseInt(slen) - 6;
            if(ln < 0)
            {
                return r;
            }
            r = new byte[ln];
            copyRange(r, 0, data, off, ln);
        }
        catch (NumberFormatException e)
        {
            return  r;
        }
        return r;
    }

    /**
     * 从off的下一个字节起取4个字节.
     * @param data
     * @param off
     * @return
     */
    public static byte[] readFixed4(byte[] data, int off)
    {
        // The guard only needs off+2 bytes, so when fewer than four remain after off the tail
        // stays zero: {9,1,2} with off 0 gives {1,2,0,0}.
        byte[] r = new byte[0];
        if(data == null)
        {
            return r;
        }
        if(data.length < off+2)
        {
            return r;
        }

        try{
            r = new byte[4];
            copyRange(r, 0, data, (off+1), 4);
        }
        catch (NumberFormatException e)
        {
            return  r;
        }
        return r;
    }

    /**
     * Same as readFixed4 with count bytes; a negative count throws NegativeArraySizeException,
     * which is not caught.
     */
    public static byte[] readFixedSlice(int count, byte[] data, int off)
    {
        byte[] r = new byte[0];
        if(data == null)
        {
            return r;
        }
        if(data.length < off+2)
        {
            return r;
        }

        try{
            r = new byte[count];
            copyRange(r, 0, data, (off+1), count);
        }
        catch (NumberFormatException e)
        {
            return  r;
        }
        return r;
    }

    /**
     * 拼接数据, 前面加2字节BCD的子数组个数.
     * @param total 数据总长度, 不含前面的2字节
     * @param sub 要拼接的<code>byte[]</code>.
     */
    public static byte[] concatLv(int total, byte[]... sub)
    {
        // The prefix is the number of arrays in sub, not a byte length, and the arrays follow back
        // to back inside total+2 bytes, with anything past that cut off. E.g. concatLv(5, {1,2},
        // {3,4,5}) gives 00 02 01 02 03 04 05.
        byte[] r = new byte[total + 2];
        int ofs = 0;
        ofs += copyBytes(r, ByteUtils3.intToBcd(sub.length, 2, 1), 2);
        for (byte[] a : sub)
        {
            ofs += copyRange(r, ofs, a, 0, a.length);
        }
        return r;
    }

    /**
     * 拼接数据到长度为total的数组.
     */
    public static byte[] concatBytes(int total, byte[]... sub)
    {
        // Arrays are copied back to back; a total that is too small truncates and one too large
        // leaves a zero tail: concatBytes(4, {1,2}, {3}) gives 01 02 03 00.
        int ofs = 0;
        byte[] r = new byte[total];
        for (byte[] a : sub)
        {
            ofs += copyRange(r, ofs, a, 0, a.length);
        }
        return r;
    }

    /**
     * Joins entries as key'value with '|' between them, in the map's iteration order; a null value
     * prints as empty and a null key throws NullPointerException. E.g. one entry a→1 gives "a'1".
     */
    public static String mapToString(Map map){
        StringBuffer sb = new StringBuffer();
        Iterator iterator = map.entrySet().iterator();
        Map.Entry mEntry;
        while(iterator.hasNext()){
            mEntry = (Map.Entry) iterator.next();
            sb.append(mEntry.getKey().toString()).append("'").append(mEntry.getValue()==null?"":
                    mEntry.getValue().toString()).append(iterator.hasNext()?"|":"");
        }
        return sb.toString();
    }

    /**
     * 移除字节数组中的0
     * @param raw
     * @return
     */
    public static byte[] stripZeros(byte[] raw)
    {
        // Keeps every non-zero byte in order, so {0,1,0,2} gives {1,2}; a null raw prints the
        // trace and returns null.
        int count = 0;
        try
        {
            byte[] stripped = new byte[raw.length];
            for (int i = 0; i < raw.length; i++) {
                if (raw[i] != 0) {
                    stripped[count] = raw[i];
                    count++;
                }
            }
            stripped = Arrays.copyOf(stripped, count);
            return stripped;
        }
        catch (NullPointerException nullPointerException)
        {
            nullPointerException.printStackTrace();
        }
        return null;
    }
}
