/*
 * Static helpers for the audio capture code: hex logging of sample and byte buffers, a PCM WAV
 * header writer, whole-file reads, raw sample dumps, storage-path building, and bounds-clamped
 * array copies and byte-to-string conversions. init stores the application context and its files
 * directory, which makeFilePath falls back on when external storage is not mounted, so init must
 * run before paths are built on such devices. The copy helpers all go through copyBytesAt, which
 * clamps the length to what both arrays can hold. Most helpers print errors rather than throw, so
 * callers get null, empty or shortened results instead.
 */
package com.mf.mpos.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AudioFileHelper
{
    // for debug. log ShortBuffer in hex
    public static void logShorts(String TAG, String hint, short data[], int len)
	{
		// Only the low 8 bits of each sample survive the cast, so 0x1234 logs as 34. len must not
		// exceed data.length.
		byte tmpdata[] = new byte[len];
		for (int i = 0; i < len; i++)
		{
			tmpdata[i] = (byte) data[i];
		}
		logHexDump(TAG, hint, tmpdata, len);
	}	
   static	public String toHexByte(byte b) {
		// Masking with 0xFF maps negative bytes to 0..255 before formatting, so (byte)-1 gives FF.
		// One-digit results are padded, so 10 gives 0A.
		String result = Integer.toHexString(b & 0xFF).toUpperCase();
		if (result.length() == 1) {
			result = '0' + result;
		}
		return result;
	}
    // for debug. log ByteBuffer in hex
    public static void logHexDump(String TAG, String hint, byte data[], int len)
    {
    	int i;
    	Log.d(TAG, hint);
    	String tmpstr = "";
    	for (i = 0; i < len; i++)
    	{
    		int b = data[i];
    		// Adding 256 to a negative byte gives its unsigned value, so -2 prints as FE. Values
    		// below 16 are then zero-padded to two digits.
    		if (b < 0)
    			b += 256;
    		String s = Integer.toHexString(b).toUpperCase();
    		String c = "";
    		if (b < 16)
    		{
    			c = s.charAt(0) + "";
    			s = "0" + c;
    		}
    		tmpstr += s + " ";
    		// A log line is emitted after every 16th byte (i = 15, 31, ...). Leftover bytes are
    		// logged after the loop.
    		if ((i % 16) == 0xF)
    		{
    			Log.d(TAG, tmpstr);
    			tmpstr = "";
    		}
    	}
    	if (tmpstr != null)
    	{
    		Log.d(TAG, tmpstr);
    	}
    }
    
    // writes a 44-byte PCM WAV header
	public static void writeWavHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate,
			int channels, long byteRate) {
		// Every multi-byte field is split into little-endian bytes, as the RIFF format requires.
		// Only the low byte of channels is kept.
		byte NumchannelBit = (byte) channels;
		byte sampleRateBit_0 = (byte) (longSampleRate & 0xff);
		byte sampleRateBit_1 = (byte) ((longSampleRate >> 8) & 0xff);
		byte sampleRateBit_2 = (byte) ((longSampleRate >> 16) & 0xff);
		byte sampleRateBit_3 = (byte) ((longSampleRate >> 24) & 0xff);

		byte byterateBit_0 = (byte) (byteRate & 0xff);
		byte byterateBit_1 = (byte) ((byteRate >> 8) & 0xff);
		byte byterateBit_2 = (byte) ((byteRate >> 16) & 0xff);
		byte byterateBit_3 = (byte) ((byteRate >> 24) & 0xff);

		byte audioLenBit_0 = (byte) (totalAudioLen & 0xff);
		byte audioLenBit_1 = (byte) ((totalAudioLen >> 8) & 0xff);
		byte audioLenBit_2 = (byte) ((totalAudioLen >> 16) & 0xff);
		byte audioLenBit_3 = (byte) ((totalAudioLen >> 24) & 0xff);
		
		byte dataLenBit_0 = (byte) (totalDataLen & 0xff);
		byte dataLenBit_1 = (byte) ((totalDataLen >> 8) & 0xff);
		byte dataLenBit_2 = (byte) ((totalDataLen >> 16) & 0xff);
		byte dataLenBit_3 = (byte) ((totalDataLen >> 24) & 0xff);	
		byte[] header = new byte[44];

		header[0] = 'R';
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		// Offset 4 holds the RIFF chunk size, which the format defines as the data size plus 36
		// for this 44-byte header. Callers pass it already computed.
		header[4] = dataLenBit_0;
		header[5] = dataLenBit_1;
		header[6] = dataLenBit_2;
		header[7] = dataLenBit_3;
		header[8] = 'W';
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f';
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		// These bytes are the fmt chunk size 16 and format tag 1 (PCM). Block align is fixed at 4
		// and bits per sample at 16, whatever channels is.
		header[16] = 16;
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1;
		header[21] = 0;
		header[22] = NumchannelBit;
		header[23] = 0;
		header[24] = sampleRateBit_0;
		header[25] = sampleRateBit_1;
		header[26] = sampleRateBit_2;
		header[27] = sampleRateBit_3;
		header[28] = byterateBit_0;
		header[29] = byterateBit_1;
		header[30] = byterateBit_2;
		header[31] = byterateBit_3;
		header[32] = 4;
		header[33] = 0;
		header[34] = 16;
		header[35] = 0;
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		
		header[40] = audioLenBit_0;
		header[41] = audioLenBit_1;
		header[42] = audioLenBit_2;
		header[43] = audioLenBit_3;
		// A failed write is only printed, and the stream is left open for the caller to close.
		try {
			out.write(header, 0, header.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    public static byte[] readFileBytes(String name) {
    	FileInputStream in = null;
        byte[] data = null;
        try {
        	in = new FileInputStream(name);
            // The array is sized from available() and filled by one read. The result is null if
            // the file cannot be opened.
            int len = in.available();
            data = new byte[len];
            in.read(data);            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }    
    public static void saveWaveFile(String name, byte[] data, int sampleRate) // save raw PCM data to a .xnv file
    {
        FileOutputStream out = null;
        // Empty data returns before any file is created. Otherwise the name gets the .xnv suffix
        // and the bytes are written as given, with no header, overwriting any existing file.
        if (data.length == 0)
            return;
        name += ".xnv";
        try {
            out = new FileOutputStream(name, false);
            Log.w("MfAudioMisc", "saveWaveFile:" + name + " " + data.length);
            out.write(data);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private static Context appContext;
    private static String filesDirPath;
    
    public static void init(Context context)
    {
    	// Storing the application context avoids holding on to an Activity. filesDirPath is the
    	// fallback root for makeFilePath and stays null until this runs.
    	appContext = context.getApplicationContext();
    	filesDirPath = context.getFilesDir().getAbsolutePath() + '/';
    }

	public static String getFilesDirPath()
    {
    	return filesDirPath;
    }
    
    public static String makeFilePath(String dirName, String name)
    {
		String stateDir;
		// The external storage root is used when mounted, otherwise the app files directory. For
		// example, dirName "audio" and name "a" give <root>/audio/a, and an empty dirName adds no
		// subdirectory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{ // Have an SDcard
			stateDir = Environment.getExternalStorageDirectory().toString();
		} else
		{ // No SDcard
			stateDir = filesDirPath;
		}
		if (dirName.length() > 0)
			stateDir += File.separator + dirName;
		File file = new File(stateDir);
		if (!file.exists())
		{
			// mkdir creates only the last path level, and failure is only logged, so the returned
			// path may point into a missing directory.
			if (!file.mkdir())
				Log.v("MfAudioMisc", "file.mkdir error " + stateDir);
		}
		stateDir += File.separator + name;
		return stateDir;
    }

	public static String formatDate(String pattern)
	{
		DateFormat df = new SimpleDateFormat(pattern); 
		Calendar calt = Calendar.getInstance();
		// Formats the current time in the default time zone. java.sql.Date extends java.util.Date,
		// so the formatter accepts it and prints its time fields.
		Date d = new Date(calt.getTimeInMillis());
		return df.format(d);
	}

    public static  void sleepMillis(long millis)
    {
    	try
    	{
    		Thread.sleep(millis);		
    	}
    	catch (InterruptedException e)
    	{
			// The sleep ends early and the thread's interrupted status is set again.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
    }

	public static boolean ensureDir(String dirPath)
	{
		File tmpPath = new File(dirPath);
		// Returns true whenever the path exists, even as a plain file. mkdir creates one level
		// only, so a missing parent yields false.
		if (!tmpPath.exists())
		{
			if (!tmpPath.mkdir())
			{
				return false;
			}
		}
		return true;
	}

	public static int copyBytes(byte[] dst, byte[] src, int len)
	{
		return copyBytesAt(dst, 0, src, 0, len);
	}

	public static int copyBytesAt(byte[] dst, int dstOffset, byte[] src, int srcOffset, int len)
	{
		try
		{
			// len is clamped to the room left in both arrays: a 10-byte dst with dstOffset 8 and
			// len 5 copies 2. An offset past the end makes len negative, so nothing is copied and
			// that negative count is returned.
			if (len > dst.length - dstOffset)
				len = dst.length - dstOffset;
			if (len > src.length - srcOffset)
				len = src.length - srcOffset;
			// A negative offset throws inside the loop. The exception is printed, and the clamped
			// len is still returned although the copy stopped early.
			for (int i = 0; i < len; i++)
			{
				dst[dstOffset + i] = src[srcOffset + i];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return len;
	}

	@SuppressLint("DefaultLocale")
	public static byte[] copyFrom(byte[] src, int offset)
	{
		// Copies from offset to the end. An offset beyond src.length makes len negative, and new
		// byte[len] in copyRange then throws NegativeArraySizeException, which is not caught.
		int len = src.length;
		len -= offset;
		return copyRange(src, offset, len);
	}

	public static byte[] copyRange(byte[] src, int offset, int len)
	{
		// The result always has len bytes. If src holds fewer bytes after offset, the tail stays
		// zero.
		byte[] result = new byte[len];
		copyBytesAt(result, 0, src, offset, len);
		return result;
	}

	public static String bytesToString(byte[] buf, int offset, int len, String charsetName)
	{
		String s="";
		// A zero or negative len, or an unsupported charset name, yields an empty string.
		if (len > 0)
		{
			byte[] data = new byte[len];
			copyBytesAt(data, 0, buf, offset, len);
			try
			{
				s = new String(data, charsetName);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return s;
	}

	public static String bytesToCString(byte[] buf)
	{
		int i = 0;
		// The scan stops at the first zero byte, as in a C string. With no zero byte, the whole
		// buffer is decoded as UTF-8.
		while (i < buf.length)
		{
			if (buf[i] == 0)
				break;
			i += 1;
		}
		if (i >= buf.length)
			i = buf.length;
		return bytesToString(buf, 0, i, "UTF8");
	}
}
