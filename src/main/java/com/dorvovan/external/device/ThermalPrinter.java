/*
 * Drives a serial receipt printer through one shared instance: connect or connectWith builds a
 * port through UsbSerialComm and hands it to open, which stores it as comm. Content is queued in
 * an EscPosBuilder created by init or initPrinter; the text, alignment, mode and feed methods
 * return -1 or do nothing while that builder is null. printSync and printAsync turn the queued
 * commands into a byte array, put a fresh builder in place and write the bytes to comm, and
 * printAsync also waits on a worker thread for a status reply that it passes to a
 * ResponseCallback. getStatus sends a query and maps the reply to 0 or -1005, and close clears
 * both port references so the next connect builds a new port.
 */
package com.dorvovan.external.device;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvovan.common.Logger2;
import com.dorvovan.common.ByteUtils2;
import com.dorvovan.external.ResponseCallback;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.external.utils.BitmapBinarizer;
import com.dorvovan.external.utils.EscPosBuilder;
import com.dorvovan.external.utils.UsbSerialComm;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class ThermalPrinter implements Device {

	private Context context;
	private EscPosBuilder printer;
	private CommPort comm;
	/**
	 * Eagerly created singleton, so every caller shares the same port, builder and parameters.
	 */
	private static ThermalPrinter instance = new ThermalPrinter();
	private ThermalPrinter() {
	}
	public static ThermalPrinter getInstance() {
		return instance;
	}
	/**
	 * Defaults used by connect until setCommParams replaces them; connectWith passes its own
	 * literal values instead of these fields.
	 */
	private int baudRate = 50177;
	private int port = 10570;

	public void setCommParams(int port, int baudRate) {
		this.baudRate = baudRate;
		this.port = port;
	}

	private CommPort connection = null;
	/**
	 * Returns 0 at once if a connection already exists, so changed parameters only take effect
	 * after close.
	 */
	public int connect(Context context) {
		this.context = context;
		if (connection == null) {
			connection = UsbSerialComm.createConnection(context, port, baudRate);
			if (connection == null) {
				return -1;
			}
			int ret = open(connection);
			// On failure the connection is flushed and dropped, so a later connect retries from
			// scratch.
			if (ret != 0) {
				// 打开设备失败置空connection
				connection.flush();
				connection = null;
				return ret;
			}
		}
		return 0;
	}
	public int connectWith(Context context, int baudRate, int dataBits, int stopBits, int parity) {
		this.context = context;
		// Closes any existing port first, so a reconnect never leaves the old one referenced.
		if (connection != null) {
			close();
		}
		// Serial framing is set on UsbSerialComm before createConnection, so the new connection is
		// built with these values.
		UsbSerialComm.setSerialParams(baudRate, dataBits, stopBits, parity);
		connection = UsbSerialComm.createConnection(this.context, 10570, 50177);
		if (connection == null) {
			return -1;
		}
		int ret = open(connection);
		if (ret != 0) {
			connection = null;
			return ret;
		}
		return ret;
	}
	@Override
	public int open(CommPort commInterface) {
		int ret;
		if (commInterface == null) {
			Logger2.debug("commInterface null");
			// -2 tells a missing port apart from the -1 that connect returns when createConnection
			// yields null.
			return -2;
		}
		// comm is assigned before the status check, so even a failing port stays referenced in
		// comm.
		comm = commInterface;

		comm.close();
		ret = comm.available();
		if (ret != 0) {
			Logger2.debug("commOpen err = {}", ret);
		}
		return ret;
	}

	public void init() {
		Logger2.debug("Enter printerInit");
		initPrinter((byte) 3);
	}
	public void initPrinter(byte mode) {
		Logger2.debug("Enter printerInit");
		// Replaces any existing builder, discarding commands not yet printed.
		printer = new EscPosBuilder();
		printer.initialize();
		printer.setMode(mode);
		printer.setAlignment(EscPosBuilder.TextAlignment.CENTER);
	}

	public int appendText(String text, String charset) {
		Logger2.debug("Enter appendPrnStr");
		if (printer == null) {
			return -1;
		}
		printer.appendText(text + "\n", charset);
		return 0;
	}
	public int appendLine(String text) {
		Logger2.debug("Enter appendPrnStr");
		if (printer == null) {
			return -1;
		}
		printer.appendText(text + "\n", "GBK");
		return 0;
	}
	public void appendBitmap(Bitmap bitmap, int printWidth, int mode) {
		Logger2.debug("Enter appendBitmap");
		if (bitmap == null) {
			Logger2.debug("bmp.  null ");
			return;
		}

		// Width is rounded up to whole bytes of eight dots; printWidth 380 gives 384, and a
		// 200x100 bitmap then scales to height 100*384/200 = 192.
		int width = (printWidth + 7) / 8 * 8;
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		byte[] image = BitmapBinarizer.toBinaryBytes(
				BitmapBinarizer.scaleBitmap(BitmapBinarizer.toGrayscale(bitmap), width, height));
		// Height is recomputed from the binarized array so the header agrees with the data
		// actually produced.
		height = image.length / width;

		byte m = (byte) (mode & 0x01);
		// Width in bytes and height in dots are each split into low and high bytes; 384 dots gives
		// xL 48, xH 0, and a height of 192 gives yL 192, yH 0.
		byte xL = (byte) ((width / 8) % 256);
		byte xH = (byte) ((width / 8) / 256);
		byte yL = (byte) (height % 256);
		byte yH = (byte) (height / 256);
		// There is no null check on printer here, so init or initPrinter must have run first.
		printer.appendBytes( new byte[] { 0x1d, 0x76, 0x30, m, xL, xH, yL, yH });
		printer.appendBytes(BitmapBinarizer.packBitsToBytes(image));
	}

	public void appendBarcode(String text, int textPosition, int height, EscPosBuilder.BarcodeHriPosition barcodeHriPosition, EscPosBuilder.BarcodeType type) {
		Logger2.debug("Enter appendCodeBar");

		// printer is used without a null check, so init or initPrinter must have run first; height
		// and text position are cast to byte, so values above 127 become negative bytes.
		printer.setBarcodeHeight((byte) height);
		printer.setBarcodeTextPosition((byte) textPosition);
		printer.setBarcodeHriPosition(barcodeHriPosition);
		// Each listed type goes to its own append method; any other type, including null, uses the
		// default barcode.
		if (type == EscPosBuilder.BarcodeType.BARCODE_UPC_A) {
			printer.appendUpcA(printer.formatBarcodeData(text));
		} else if (type == EscPosBuilder.BarcodeType.BARCODE_UPC_E) {
			printer.appendUpcE(printer.formatBarcodeData(text));
		} else if (type == EscPosBuilder.BarcodeType.BARCODE_JAN13) {
			printer.appendJan13(printer.formatBarcodeData(text));
		} else if (type == EscPosBuilder.BarcodeType.BARCODE_JAN8) {
			printer.appendJan8(printer.formatBarcodeData(text));
		} else if (type == EscPosBuilder.BarcodeType.BARCODE_CODE39) {
			printer.appendCode39(printer.formatBarcodeData(text));
		} else if (type == EscPosBuilder.BarcodeType.BARCODE_ITF) {
			printer.appendItf(printer.formatBarcodeData(text));
		} else if (type == EscPosBuilder.BarcodeType.BARCODE_CODABAR) {
			printer.appendCodabar(printer.formatBarcodeData(text));
		} else if (type == EscPosBuilder.BarcodeType.BARCODE_CODE93) {
			printer.appendCode93(printer.formatBarcodeData(text));
		} else {
			printer.appendDefaultBarcode(printer.formatBarcodeData(text));
		}
	}
	public void appendQrCode(String data, int moduleSize) {
		Logger2.debug("Enter appendQRCode");
		printer.setQrModel((byte) 0x31);
		// moduleSize is cast to byte, so it must fit in one byte; like appendBarcode this needs an
		// initialized builder.
		printer.setQrSize((byte) moduleSize);
		printer.setQrData(data);
		printer.printQrCode();
	}

	public void setAlign(EscPosBuilder.TextAlignment aligment) {
		if (printer == null) {
			return;
		}
		Logger2.debug("Enter setAlign {}", aligment.toString());

		printer.setAlignment(aligment);
	}
	public void setPrintModes(EscPosBuilder.PrintMode printMode, EscPosBuilder.PrintStyle isBold, EscPosBuilder.PrintStyle isWidth, EscPosBuilder.PrintStyle isHeight, EscPosBuilder.PrintStyle isUnderLine) {
		if (printer == null) {
			return;
		}
		Logger2.debug("Enter setPrintModes {}", printMode.toString());

		printer.setPrintModes(printMode, isBold, isWidth, isHeight, isUnderLine);
	}
	public void feed(byte n) {
		if (printer == null) {
			return;
		}
		printer.feedLines(n);
	}
	public void setMode(byte n) {
		if (printer == null) {
			return;
		}
		printer.setMode(n);
	}

	public int printSync() {
		Logger2.debug("Enter startPrint");
		if (printer == null || comm == null) {
			return -1;
		}

		Vector dataVec = printer.getCommands();
		// The builder returns a raw Vector of Byte objects, copied one by one into a primitive
		// array for the port.
		byte[] data = new byte[dataVec.size()];
		int i = 0;
		for (Iterator it = dataVec.iterator(); it.hasNext();i++) {
			data[i] = (Byte)it.next();
		}
		// The fresh builder is created before the write, so queued commands are consumed even if
		// the write fails, and it skips the initialize and mode steps of initPrinter.
		printer = new EscPosBuilder();

		Logger2.info(ByteUtils2.toHexString(data));
		int ret = comm.write(data, data.length);
		// A short write counts as failure; the port's return value is only logged.
		if (ret != data.length) {
			Logger2.info("startPrint | commWrite = {}", ret);
			return -1;
		}

		return  0;
	}
	public int printAsync(final ResponseCallback listener) {
		Logger2.debug("Enter startPrint");
		if (printer == null || comm == null || listener == null) {
			return -1;
		}

		// The command vector is captured and the builder replaced on the calling thread, so
		// appends made after this call go to the next job.
		final Vector dataVec = printer.getCommands();
		printer = new EscPosBuilder();

		new Thread() {

			@Override
			public void run() {
				byte[] readBytes = new byte[3];
				byte[] data = new byte[dataVec.size()];
				int i = 0;
				for (Iterator it = dataVec.iterator(); it.hasNext();i++) {
					data[i] = (Byte)it.next();
				}

				comm.flush();

				int retWrite = comm.write(data, data.length);

				int batch = 1000;
				Logger2.info("data.length {}", data.length);
				// Logs the data in slices of 1000 bytes; 2500 bytes gives slices 0-1000, 1000-2000
				// and 2000-2500.
				for (int chunk = 0; chunk < data.length/batch + 1; chunk++) {
					int start = chunk*batch;
					int end = Math.min((chunk+1)*batch, data.length);

					Logger2.info("start {}; end {}", start, end);
					byte[] sub = Arrays.copyOfRange(data, start, end);
					String print = ByteUtils2.toHexString(sub);
					Logger2.info("print data {}", print);
				}

				if (retWrite != data.length) {
					listener.onResult(-1, null);
					return;
				}

				long start = System.currentTimeMillis();
				// Polls for up to ten seconds; if nothing arrives, readBytes stays all zero and
				// the status below maps to 0.
				while ((System.currentTimeMillis() - start) < 10*1000) {
					int ret = comm.read(readBytes, readBytes.length);
					if (ret > 0) {
						Logger2.debug("commRead ret {}", ret);
						break;
					}
				}
				byte statusByte = readBytes[0];
				// The first reply byte is compared with three values, and any match is reported as
				// -1005.
				boolean paperStatus = (statusByte == 0x16) || (statusByte == 0x72) || (statusByte == 0x32);
				listener.onResult(paperStatus ? -1005 : 0, null);
			}
		}.start();
		return 0;
	}
	public int getStatus() {
		Logger2.debug("Enter getStatus");
		if (isClosed()) {
			return -1;
		}
		byte[] readBytes = new byte[4];
		byte[] cmd = new byte[]{0x10, 0x04, 0x04};

		comm.flush();
		int ret = comm.write(cmd, cmd.length);
		if (ret != cmd.length) {
			Logger2.info("getStatus | commWrite = {}", ret);
			return -1;
		}
		byte statusByte = 0;
		long start = System.currentTimeMillis();
		// Busy-waits up to one second; with no reply statusByte stays 0 and the method returns 0.
		while ((System.currentTimeMillis() - start) < 1000) {
			ret = comm.read(readBytes, readBytes.length);
			if (ret > 0) {
				statusByte = readBytes[0];
				break;
			}
		}
		Logger2.debug("getStatus status {}", String.format("0x%02X", statusByte));
		boolean paperStatus = (statusByte == 0x16) || (statusByte == 0x72) || (statusByte == 0x32);
		return paperStatus ? -1005 : 0;
	}

	@Override
	public void close() {
		if (comm != null) {
			comm.close();
		}
		comm = null;
		// Clearing connection as well lets the next connect call create a new port instead of
		// reusing the closed one.
		connection = null;
	}
	@Override
	public boolean isClosed() {
		if (comm == null) {
			Logger2.debug("Device is closed!");
			return true;
		} else {
			return false;
		}
	}
}
