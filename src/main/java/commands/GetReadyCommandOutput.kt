/*
 * Holds the fields of a get-ready response and turns them into one string by appending each field
 * in a fixed order, each with a fixed width given to the padding helpers from the util package.
 * Numeric fields go through intToPaddedHex and text fields through asciiToPaddedHex. No separators
 * are appended between fields, so a reader can tell the fields apart only by their order and
 * width.
 */
package commands

import garmerix.protocol.ResolverHolder
import com.sdk.common.cashbox.garmerix.util.asciiToPaddedHex
import com.sdk.common.cashbox.garmerix.util.intToPaddedHex

/**
 * The specialSymbols default, "=*=", has three characters, matching the width of 3 used for it
 * when the string is built.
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
        return buildString {
            append(osVersion.asciiToPaddedHex(10))
            append(terminalModel.asciiToPaddedHex(1))
            append(isCanUpdate.asciiToPaddedHex(2))
            append(isCanUseNFCCards.asciiToPaddedHex(1))
            append(isCanRKL.asciiToPaddedHex(2))
            append(UPOSVersion.asciiToPaddedHex(2))
            append(UPOSRelease.asciiToPaddedHex(2))
            append(UPOSBuild.asciiToPaddedHex(9))
            append(isHaveHybridReader.intToPaddedHex(1))
            append(maxSpeed.intToPaddedHex(1))
            append(freeMemoryCap.asciiToPaddedHex(12))
            append(serialNum.asciiToPaddedHex(12))
            append(heightEFElement.intToPaddedHex(4))
            append(widthEFElement.intToPaddedHex(4))
            append(bufferCapacity.asciiToPaddedHex(4))
            // This is the only field given a second argument, false, besides its width.
            append(terminalModelExt.asciiToPaddedHex(21, false))
            // Written last, so the parser can find it in the final three characters however long
            // the extension field before it is.
            append(specialSymbols.asciiToPaddedHex(3))
        }
    }
}
