package commands

import garmerix.protocol.ResolverHolder
import com.sdk.common.cashbox.garmerix.util.asciiToPaddedHex
import com.sdk.common.cashbox.garmerix.util.intToPaddedHex

/**
 * The parser in parseGetReadyCommandOutput builds this class back from its fields by position.
 */
data class GetReadyCommandOutput(
    val osVersion: String,
    val terminalModel: String,
    val isCanUpdate: String,
    val isCanUseNFCCards: String,
    val isCanRKL: String,
    val UPOSVersion: String,
    val UPOSRelease: String,
    val UPOSBuild: String,
    val isHaveHybridReader: Int,
    val maxSpeed: Int,
    val freeMemoryCap: String,
    val serialNum: String,
    val heightEFElement: Int,
    val widthEFElement: Int,
    val bufferCapacity: String,
    val terminalModelExt: String,
    val specialSymbols: String = "=*="
) : ResolverHolder() {

    // Each field is written padded to its fixed width in the response layout.
    fun toFixedWidthString(): String {
        // Append order is the field order of the response layout, so moving one line shifts every
        // field after it.
        return buildString {
            append(asciiToPaddedHex(osVersion, 10))
            append(asciiToPaddedHex(terminalModel, 1))
            append(asciiToPaddedHex(isCanUpdate, 2))
            append(asciiToPaddedHex(isCanUseNFCCards, 1))
            append(asciiToPaddedHex(isCanRKL, 2))
            append(asciiToPaddedHex(UPOSVersion, 2))
            append(asciiToPaddedHex(UPOSRelease, 2))
            append(asciiToPaddedHex(UPOSBuild, 9))
            append(isHaveHybridReader.intToPaddedHex(1))
            append(maxSpeed.intToPaddedHex(1))
            append(asciiToPaddedHex(freeMemoryCap, 12))
            append(asciiToPaddedHex(serialNum, 12))
            append(heightEFElement.intToPaddedHex(4))
            append(widthEFElement.intToPaddedHex(4))
            append(asciiToPaddedHex(bufferCapacity, 4))
            append(asciiToPaddedHex(terminalModelExt, 21, false))
            // Written last so the parser can take it from the final three positions; the default
            // has three characters to fit width 3.
            append(asciiToPaddedHex(specialSymbols, 3))
        }
    }
}
