package com.pos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream utilities
 */
public class StreamUtils {
	static final String UTF_8 = "utf-8";

	/**
	 * One stream to another
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// This overload always closes both streams once copying finishes.
		copyStream(in, out, true);
	}

	/**
	 * One stream to another
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out, boolean closeInOut) throws IOException {
		if (in == null || out == null) {
			throw new IllegalArgumentException("OutputStream or InputStream can't be NULL");
		}
		// BUFFER_SIZE is read on each call and must stay positive; with 0 every read returns 0 and
		// this loop never ends.
		byte[] buf = new byte[BUFFER_SIZE];
		int n = 0;
		n = in.read(buf);
		while (n != -1) {
			out.write(buf, 0, n);
			n = in.read(buf);
		}
		// Streams are closed only after a full copy; if read or write throws, both stay open for
		// the caller.
		if (closeInOut) {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Read all Data from stream Close the stream Defualt char set is UTF-8
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static String readString(InputStream in) throws IOException {
		return readStringWithCharset(in, UTF_8);
	}

	/**
	 * Read all Data from stream. close the stream
	 * 
	 * @param ins
	 * @param charset
	 * @return
	 * @throws IOException
	 */
	public static String readStringWithCharset(InputStream ins, String charset) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		int n = ins.read(buf);
		ByteArrayOutputStream sb = new ByteArrayOutputStream(BUFFER_SIZE);
		while (n != -1) {
			sb.write(buf, 0, n);
			n = ins.read(buf);
		}
		// The input is closed only when reading reaches the end; on an exception it stays open.
		closeQuietly(ins);
		return sb.toString(charset);
	}

	/**
	 * Close InputStream
	 */
	public static void closeQuietly(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			// Close failures are printed, not rethrown.
			e.printStackTrace();
		}
	}

	/**
	 * Close OutputStream
	 */
	public static void closeQuietly(OutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read stream bytes
	 *
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int len = in.read(buf);
		// Stops at the first read that returns 0 or -1.
		while (len > 0) {
			outputStream.write(buf, 0, len);
			len = in.read(buf);
		}
		closeQuietly(in);
		return outputStream.toByteArray();
	}

	public static volatile int BUFFER_SIZE = 8192;
}
