package commands

import com.sdk.common.cashbox.garmerix.util.HexStringView

// Position 2 is the reserved byte and is not read from the input.
fun String.parseMasterCallCommand(): MasterCallCommandInputOutput {
    // Params run to the end of the input instead of stopping after instructionLength characters.
    return HexStringView(this).run {
        MasterCallCommandInputOutput(
            instructionCode = readMmCommand(0..0),
            deviceCode = readMdcCommand(1..1),
            reservedByte = "\u0000",
            instructionLength = readHexInt(3..4),
            instructionParams = readAscii(5..this.lastIndex())
        )
    }
}
