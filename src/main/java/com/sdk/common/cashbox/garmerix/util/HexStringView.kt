/*
 * Reads fields out of a hex string by inclusive character ranges and decodes them as hex or
 * decimal numbers, ASCII, raw bytes, flags or enum entries. When value is null, the readers return
 * a fallback such as 0, an empty result or a fixed enum entry instead of throwing. A range past
 * the end of a non-null value throws.
 */
package com.sdk.common.cashbox.garmerix.util

import commands.MdcCode
import commands.MemoryCardCommand
import app.cashbox.command.CardType
import app.cashbox.command.PilotOperation

class HexStringView(val value: String?) {
	fun readHexInt(range: IntRange): Int {
		return value?.substring(range)?.toInt(16) ?: 0
	}

	fun readReversedHexInt(range: IntRange): Int {
		// Byte-swaps before parsing: "3412" reads as 0x1234.
		return HexStringView(value?.substring(range)).reversedHex()?.toInt(16) ?: 0
	}

	fun readAscii(range: IntRange): String {
		return value?.substring(range)?.hexToBytes()?.toString(Charsets.US_ASCII) ?: ""
	}

	fun lastIndex(): Int {
		return value?.let { it.length - 1 } ?: 0
	}

	fun readPilotOption(range: IntRange): PilotOperation {
		val hex = value?.substring(range)
		// The code is parsed as hex, unlike the enum readers below, which parse decimal digits; an
		// unmatched code falls back to a fixed entry.
		return PilotOperation.entries.firstOrNull { hex?.toInt(16) == it.code } ?: PilotOperation.PIL_OT_NONE
	}

	fun readBytes(range: IntRange): ByteArray {
		return value?.substring(range)?.hexToBytes() ?: byteArrayOf()
	}

	fun readPaymentMode(range: IntRange): CardType {
		val digits = value?.substring(range)
		return CardType.entries.firstOrNull { digits?.toInt() == it.code } ?: CardType.AUTO
	}

	fun readMdcCommand(range: IntRange): MdcCode {
		val digits = value?.substring(range)
		return MdcCode.entries.firstOrNull { digits?.toInt() == it.value } ?: MdcCode.MDC_NULL
	}

	fun readMmCommand(range: IntRange): MemoryCardCommand {
		val digits = value?.substring(range)
		return MemoryCardCommand.entries.firstOrNull { digits?.toInt() == it.value } ?: MemoryCardCommand.MMCMD_CLOSE
	}

	fun reversedHex(): String? {
		// Reverses byte pairs, not characters: "AABBCC" gives "CCBBAA".
		return value?.chunked(2)?.reversed()?.joinToString(separator = "")
	}

	fun readFlag(range: IntRange): Boolean {
		return value?.substring(range)?.toInt(16) != 0
	}
}
