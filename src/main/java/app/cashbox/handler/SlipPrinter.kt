/*
 * Turns receipt text into fixed-width printer commands: an open, one write per chunk of up to 136
 * characters, then a close.
 */
package app.cashbox.handler

import commands.MasterCallCommandInputOutput
import commands.MdcCode
import commands.MemoryCardCommand
import com.sdk.common.cashbox.garmerix.util.cp866ToHex

internal class SlipPrinter(val slip: String) {
    val chunkSize = 136
    val header = MasterCallCommandInputOutput(
        instructionCode = MemoryCardCommand.MMCMD_OPEN,
        deviceCode = MdcCode.MDC_PRINTER,
        instructionLength = 1,
        instructionParams = "00"
    )

    /**
     * chunkSize must stay declared above this line, because declared later it would still be 0
     * here and chunked(0) would throw.
     */
    val chunks = slip.chunked(chunkSize)

    val footer = MasterCallCommandInputOutput(
        instructionCode = MemoryCardCommand.MMCMD_CLOSE,
        deviceCode = MdcCode.MDC_PRINTER,
        instructionLength = 0,
        instructionParams = ""
    )

    fun toCommands() = buildList {
        add(header)
        chunks.forEach { chunk ->
            val data = "00${chunk.cp866ToHex()}"
            // Each write's data is "00" plus the chunk's CP866 hex, and instructionLength counts
            // the characters of that whole string.
            add(
                MasterCallCommandInputOutput(
                    instructionCode = MemoryCardCommand.MMCMD_WRITE,
                    deviceCode = MdcCode.MDC_PRINTER,
                    instructionLength = data.length,
                    instructionParams = data
                )
            )
        }
        add(footer)
    }.map { it.toFixedWidthString() }
}
