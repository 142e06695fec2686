package com.dorvovan.external.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Collects ESC/POS commands for the external thermal printer. Nothing is sent here; getCommands
 * hands the queued bytes to the caller, which writes them to the port.
 */
public class EscPosBuilder {

	public enum TextAlignment {
		LEFT(0), CENTER(1), RIGHT(2);

		final byte value;

		TextAlignment(int value) {
			this.value = (byte) value;
		}
	}

	/** Where the human readable digits go: GS H n */
	public enum BarcodeHriPosition {
		NONE(0), ABOVE(1), BELOW(2), BOTH(3);

		final byte value;

		BarcodeHriPosition(int value) {
			this.value = (byte) value;
		}
	}

	public enum BarcodeType {
		BARCODE_UPC_A, BARCODE_UPC_E, BARCODE_JAN13, BARCODE_JAN8, BARCODE_CODE39, BARCODE_ITF,
		BARCODE_CODABAR, BARCODE_CODE93, BARCODE_CODE128
	}

	/** Character font of ESC ! n, bit 0 */
	public enum PrintMode {
		FONT_A, FONT_B
	}

	public enum PrintStyle {
		OFF, ON
	}

	private final Vector<Byte> commands = new Vector<Byte>();

	public Vector<Byte> getCommands() {
		return commands;
	}

	public void appendBytes(byte[] data) {
		for (byte b : data) {
			commands.add(b);
		}
	}

	/** ESC @ */
	public void initialize() {
		appendBytes(new byte[]{0x1b, 0x40});
	}

	/** ESC ! n */
	public void setMode(byte n) {
		appendBytes(new byte[]{0x1b, 0x21, n});
	}

	/** ESC a n */
	public void setAlignment(TextAlignment alignment) {
		appendBytes(new byte[]{0x1b, 0x61, alignment.value});
	}

	public void appendText(String text, String charset) {
		appendBytes(text.getBytes(Charset.forName(charset)));
	}

	/** ESC ! n: font B in bit 0, bold bit 3, double height bit 4, double width bit 5, underline bit 7 */
	public void setPrintModes(PrintMode printMode, PrintStyle bold, PrintStyle width, PrintStyle height, PrintStyle underline) {
		int n = 0;
		if (printMode == PrintMode.FONT_B) {
			n |= 0x01;
		}
		if (bold == PrintStyle.ON) {
			n |= 0x08;
		}
		if (height == PrintStyle.ON) {
			n |= 0x10;
		}
		if (width == PrintStyle.ON) {
			n |= 0x20;
		}
		if (underline == PrintStyle.ON) {
			n |= 0x80;
		}
		setMode((byte) n);
	}

	/** ESC d n: prints what is buffered and feeds n lines */
	public void feedLines(byte n) {
		appendBytes(new byte[]{0x1b, 0x64, n});
	}

	/** GS h n, in dots */
	public void setBarcodeHeight(byte n) {
		appendBytes(new byte[]{0x1d, 0x68, n});
	}

	/** GS f n: the font of the human readable digits */
	public void setBarcodeTextPosition(byte n) {
		appendBytes(new byte[]{0x1d, 0x66, n});
	}

	public void setBarcodeHriPosition(BarcodeHriPosition position) {
		appendBytes(new byte[]{0x1d, 0x48, position.value});
	}

	public byte[] formatBarcodeData(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	/** GS k m n d1..dn, the length-prefixed form (m 65 to 73) */
	private void appendBarcode(int m, byte[] data) {
		appendBytes(new byte[]{0x1d, 0x6b, (byte) m, (byte) data.length});
		appendBytes(data);
	}

	public void appendUpcA(byte[] data) {
		appendBarcode(65, data);
	}

	public void appendUpcE(byte[] data) {
		appendBarcode(66, data);
	}

	public void appendJan13(byte[] data) {
		appendBarcode(67, data);
	}

	public void appendJan8(byte[] data) {
		appendBarcode(68, data);
	}

	public void appendCode39(byte[] data) {
		appendBarcode(69, data);
	}

	public void appendItf(byte[] data) {
		appendBarcode(70, data);
	}

	public void appendCodabar(byte[] data) {
		appendBarcode(71, data);
	}

	public void appendCode93(byte[] data) {
		appendBarcode(72, data);
	}

	/** CODE128 in its code set B, selected by the leading "{B" */
	public void appendDefaultBarcode(byte[] data) {
		byte[] withSet = new byte[data.length + 2];
		withSet[0] = '{';
		withSet[1] = 'B';
		System.arraycopy(data, 0, withSet, 2, data.length);
		appendBarcode(73, withSet);
	}

	/** GS ( k, function 165: QR model (0x31 model 1, 0x32 model 2) */
	public void setQrModel(byte model) {
		appendBytes(new byte[]{0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, model, 0x00});
	}

	/** GS ( k, function 167: module size in dots */
	public void setQrSize(byte size) {
		appendBytes(new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, size});
	}

	/** GS ( k, function 180: stores the symbol data */
	public void setQrData(String data) {
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		int len = bytes.length + 3;
		appendBytes(new byte[]{0x1d, 0x28, 0x6b, (byte) (len % 256), (byte) (len / 256), 0x31, 0x50, 0x30});
		appendBytes(bytes);
	}

	/** GS ( k, function 181: prints the stored symbol */
	public void printQrCode() {
		appendBytes(new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30});
	}
}
