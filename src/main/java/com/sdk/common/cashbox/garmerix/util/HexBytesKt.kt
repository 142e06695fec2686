/*
 * Converts between integers, bytes, hex strings, Base64, fixed-width padded hex fields and
 * date-time strings. Most helpers build on bytesToHex, which writes two lowercase hex digits per
 * byte. The padded variants then uppercase the result and cut it to len bytes (len * 2 hex
 * characters). crc16 passes its register through intToBytes and bytesToTrimmedHex, so its text
 * comes out byte-reversed. offsetHexValue reads its number through HexStringView.
 */
@file:JvmName("HexBytesKt")

package com.sdk.common.cashbox.garmerix.util

import android.util.Base64
import android.util.Log
import com.torrovik.utils.logger.Logger
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.text.SimpleDateFormat

/**
 * The shift is done in UInt and then truncated, so bits pushed past the type's width are lost:
 * UShort 0x8001 shifted left by 1 gives 0x10002, which is kept as 0x0002.
 */
fun UShort.shiftLeftUShort(shift: Int): UShort {
	return (this.toUInt() shl shift).toUShort()
}

fun UShort.shiftRightUShort(shift: Int): UShort {
	return (this.toUInt() shr shift).toUShort()
}

fun UByte.shiftLeftUByte(shift: Int): UByte {
	return (this.toUInt() shl shift).toUByte()
}

fun UByte.shiftRightUByte(shift: Int): UByte {
	return (this.toUInt() shr shift).toUByte()
}

/**
 * ByteBuffer writes big-endian, so 0x1234 becomes 00 00 12 34.
 */
fun Int.intToBytes(): ByteArray {
	return ByteBuffer.allocate(4).putInt(this).array()
}

fun Double.doubleToBytes(): ByteArray {
	return ByteBuffer.allocate(8).putDouble(this).array()
}

/**
 * Puts the unsigned byte in the high half: 0x12 gives 0x1200, and byteToIntShifted below gives
 * 0x12000000.
 */
fun Byte.byteToShortShifted(): UShort {
	return this.toUByte().toUShort().shiftLeftUShort(8)
}

fun Byte.byteToIntShifted(): UInt {
	return this.toUByte().toUInt() shl 24
}

fun ByteArray.bytesToHex(): String {
	return joinToString("")
	{ "%02x".format(it) }
}

fun Byte.byteToHex(): String {
	return "%02x".format(this)
}

fun ByteArray.reverseBytes(): ByteArray {
	return reversedArray()
}

fun ByteArray.bytesToTrimmedHex(): String {
	// Example: 0x1000 gives bytes 00 00 10 00, reversed to 00 10 00 00, hex "00100000", trimmed to
	// "001"; the odd length gets a 0 back, giving "0010".
	val hexWithoutZeros = this.reverseBytes().bytesToHex().trimEnd('0')
	return if ( hexWithoutZeros.length % 2 != 0) {
		hexWithoutZeros + "0"
	} else hexWithoutZeros
}

fun ByteArray.reversedBytesToHex(): String {
	return this.reverseBytes().bytesToHex()
}

// CRC-16 with polynomial 0x1021; the register always starts at 0xFFFF, initial is not used.
@OptIn(ExperimentalUnsignedTypes::class)
fun crc16(inputs: UByteArray, initial: UShort = 0xFFFFu): String {
	var crc = 0xFFFF
	for (index in 0 until inputs.size) {
		var b = inputs[index].toInt()
		for (i in 0..7) {
			// The feedback bit is the register's top bit xor the data byte's top bit; the masks
			// keep crc to 16 bits and b to 8 bits.
			val bit = (crc shr 15) xor (b shr 7)
			crc = (crc shl 1) and 0xFFFF
			if (bit > 0) crc = (crc xor 0x1021) and 0xFFFF
			b = (b shl 1) and 0xFF
		}
	}
	// A register of 0x1234 is returned as "3412": little-endian, with trailing zero digits
	// stripped.
	return crc.intToBytes().bytesToTrimmedHex()
}

fun String.hexToBytes(): ByteArray {
	// Odd length throws IllegalStateException; each pair is parsed as hex and narrowed to a signed
	// byte, so "FF" becomes -1.
	check(length % 2 == 0) { "Must have even length" }
	return chunked(2).map { it.toInt(radix = 16).toByte() }.toByteArray()
}

fun String.hexToBase64(): String {
	// Any failure, including the odd-length check in hexToBytes, is logged and gives an empty
	// string.
	return try {
		Base64.encodeToString(hexToBytes(), Base64.NO_WRAP or Base64.NO_CLOSE)
	} catch (e: Exception) {
		Logger.instance().e("Base64", Log.getStackTraceString(e))
		""
	}
}

fun String.base64ToHex(): String {
	return try {
		Base64.decode(this, Base64.CRLF).bytesToHex()
	} catch (e: Exception) {
		Logger.instance().e("Base64", Log.getStackTraceString(e))
		""
	}
}

fun String.lengthToHex(): String {
	// Counts the bytes in a hex string: "AABBCC" has length 6, gives 3, and is written "03" after
	// padding to an even digit count.
	var hex = (this.length / 2).toString(16)
	if (hex.length % 2 != 0) hex = "0$hex"
	return hex
}

fun String.offsetHexValue(offset: Int): String {
	val hexStringReader = HexStringView(this)
	// Takes the first eight characters as a hex Int, so the string needs at least that many;
	// "0000000A" with offset 2 gives "0000000C".
	return (hexStringReader.readHexInt(0..7) + offset).intToPaddedHex(4)
}

fun String.asciiToPaddedHex(len: Int, hexFirst: Boolean = true): String {
	var hex = toByteArray(Charsets.UTF_8).joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
	// Pads with 20 (space) bytes only when hexFirst is true, while the cut to len bytes below
	// applies either way; "AB" with len 4 gives "41422020".
	while (hex.length < len * 2 && hexFirst) hex += "20"
	return when {
		hex.length > len * 2 -> hex.substring(0 until len * 2).uppercase()
		else -> hex.uppercase()
	}
}

fun Boolean.flagsToPaddedHex(len: Int, is010Enabled: Boolean = true): String {
	var hex = when {
		// The flag becomes the character 0 or 1, or Y or N when is010Enabled is false, and is then
		// zero-padded: true with len 2 gives "3100".
		!this && is010Enabled -> "0"
		this && is010Enabled -> "1"
		this && !is010Enabled -> "Y"
		else -> "N" // Default return
	}.toByteArray(Charsets.UTF_8).joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
	while (hex.length < len * 2) hex += "00"
	return when {
		hex.length > len * 2 -> hex.substring(0 until len * 2).uppercase()
		else -> hex.uppercase()
	}
}

fun ByteArray.bytesToPaddedHex(len: Int, hexFirst: Boolean = false): String {
	var hex = joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
	// Zero padding is off by default here.
	while (hex.length < len * 2 && hexFirst) hex += "00"
	return when {
		hex.length > len * 2 -> hex.substring(0 until len * 2).uppercase()
		else -> hex.uppercase()
	}
}

fun Int.intToPaddedHex(len: Int): String {
	return toString(16)
		.padStart(len * 2, '0')
		.let {
			when {
				// Over-long values keep their leftmost digits: 0x12345 with len 2 gives "1234",
				// and 255 with len 2 gives "00FF".
				it.length > len * 2 -> it.substring(0 until len * 2).uppercase()
				else -> it.uppercase()
			}
		}
}

fun String.cp866ToHex(): String {
	// The trailing "00" adds a zero terminator byte after the Cp866-encoded text.
	return toByteArray(Charset.forName("Cp866"))
		.bytesToHex() + "00"
}

fun String?.dateTimeToDate(): String {
	// Input must be fourteen digits, year through second; only the date part is kept.
	val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
	val outputFormat = SimpleDateFormat("yyyyMMdd")
	return outputFormat.format(simpleDateFormat.parse(this))
}

fun String?.splitHexWithSlashes(): String? {
	// Null stays null; "AABBCC" gives "AA/BB/CC".
	return this?.chunked(2)
		?.joinToString(separator = "/")
}

fun String?.dateTimeToTime(): String {
	val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
	val outputFormat = SimpleDateFormat("HHmmss")
	return outputFormat.format(simpleDateFormat.parse(this))
}
