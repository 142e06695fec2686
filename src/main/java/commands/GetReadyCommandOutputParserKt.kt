/*
 * Builds a GetReadyCommandOutput from a string by wrapping it in HexStringView and reading each
 * field from a fixed inclusive range. Text fields use readAscii and numeric fields use readHexInt.
 * Only the last two ranges depend on the input's length.
 */
package commands

import com.sdk.common.cashbox.garmerix.util.HexStringView

// Ranges are inclusive character positions; the last three characters hold the special symbols.
fun String.parseGetReadyCommandOutput(): GetReadyCommandOutput {
    val hex = HexStringView(this)
    // For example, with a last index of 70, terminalModelExt reads 47..67 and specialSymbols reads
    // 68..70.
    return GetReadyCommandOutput(
        osVersion = hex.readAscii(0..9),
        terminalModel = hex.readAscii(10..10),
        isCanUpdate = hex.readAscii(11..11),
        isCanUseNFCCards = hex.readAscii(12..12),
        isCanRKL = hex.readAscii(13..13),
        UPOSVersion = hex.readAscii(14..15),
        UPOSRelease = hex.readAscii(16..17),
        UPOSBuild = hex.readAscii(18..19),
        isHaveHybridReader = hex.readHexInt(20..20),
        maxSpeed = hex.readHexInt(21..21),
        freeMemoryCap = hex.readAscii(22..26),
        serialNum = hex.readAscii(27..38),
        heightEFElement = hex.readHexInt(39..40),
        widthEFElement = hex.readHexInt(41..42),
        bufferCapacity = hex.readAscii(43..46),
        terminalModelExt = hex.readAscii(47..hex.lastIndex() - 3),
        specialSymbols = hex.readAscii(hex.lastIndex() - 2..hex.lastIndex())
    )
}
