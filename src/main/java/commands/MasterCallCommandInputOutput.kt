/*
 * Holds a master-call instruction and serializes it by appending the instruction code, device
 * code, reserved byte, length and parameters, in that order.
 */
package commands

import garmerix.protocol.ResolverHolder
import com.sdk.common.cashbox.garmerix.util.asciiToPaddedHex
import com.sdk.common.cashbox.garmerix.util.intToPaddedHex

data class MasterCallCommandInputOutput(
    val instructionCode: MemoryCardCommand,
    val deviceCode: MdcCode,
    val reservedByte: String = "\u0000",
    val instructionLength: Int,
    val instructionParams: String
) : ResolverHolder() {
    fun toFixedWidthString(): String {
        return buildString {
            append(instructionCode.value.intToPaddedHex(1))
            append(deviceCode.value.intToPaddedHex(1))
            append(reservedByte.asciiToPaddedHex(1))
            append(instructionLength.intToPaddedHex(2))
            // The width given to the parameters is instructionLength, the same value written just
            // before it; a length of 4 gives the parameters a width of 4.
            append(instructionParams.asciiToPaddedHex(instructionLength))
        }
    }
}
