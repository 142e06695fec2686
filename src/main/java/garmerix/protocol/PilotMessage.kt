/*
 * Converts requests between field objects and framed text, and routes reply payloads to parsers by
 * command. encode and decodeRequest mirror each other: the unflagged form is a run of fixed-width
 * hex fields sent as base64 between markers, while the flagged form carries its message as plain
 * text. The two resolve functions take a text or byte payload and a command and return the
 * matching parsed input.
 */
package garmerix.protocol

import app.cashbox.command.TerminalCommand
import app.cashbox.command.parseCommand
import app.pilot.trx.parseResult
import app.pilot.trx.parseStatus
import com.torrovik.utils.logger.Logger
import com.sdk.common.cashbox.garmerix.util.base64ToHex
import com.sdk.common.cashbox.garmerix.util.hexToBase64
import commands.CashboxStub
import commands.tlvToPilotTrxCommandInput
import commands.toPilotTrxCommandInput
import commands.parseMasterCallCommand
import java.util.Locale

fun BaseGarmeRixRequest.encode(): String {
    // Flagged requests skip base64: the message is wrapped in 005F00 and 3066 and framed by
    // startMarker and two endMarkers.
    val digestedText = if (flagged) {
        val message = "005F00${message}3066"
        "$startMarker$message$endMarker" +
                "$endMarker"
    } else {
        // Fields are joined in the order decodeRequest slices them, so prefix, messageHash and
        // commandCode must be two hex characters each, dataLength four and orderNumber eight.
        val unencodedString =
            "$prefix$messageHash${commandCode.code}$dataLength${orderNumber}$message${crc16}"

        val encodedMessage: String = unencodedString.hexToBase64()

        "$startMarker$fieldSeparator${encodedMessage}$endMarker"
    }
    return digestedText
}

fun String.decodeRequest(): BaseGarmeRixRequest {
    // Start-plus-separator pairs and the end byte are removed so only the base64 body is decoded.
    val encodedMessage = replace("\u0002#", "").replace("\u0002!", "")
        .replace("\u0003", "")
    val unencodedString = (encodedMessage.base64ToHex())
    val request = BaseGarmeRixRequest()
    request.apply {
        // The flagged test reads the framed input itself, not the decoded hex; its first two
        // characters give the command, and text from index 6 is the message.
        if (this@decodeRequest.startsWith("50")) {
            commandCode = this@decodeRequest.substring(0..1).uppercase(Locale.getDefault()).parseCommand()
            this.message = this@decodeRequest.substring(6..this@decodeRequest.lastIndex)
            this.flagged = true
        } else {
            this.flagged = false
            // Decoded layout: characters 0–1 prefix, 2–3 hash, 4–5 command, 6–9 length, 10–17
            // order number, then payload, with the last four as CRC.
            this.prefix = unencodedString.substring(0..1)
            this.messageHash = unencodedString.substring(2..3)
            val execute = unencodedString.substring(4..5).uppercase(Locale.getDefault())

            this.commandCode = execute.parseCommand()
            this.crc16 = unencodedString.substring(unencodedString.lastIndex - 3..unencodedString.lastIndex)
            // A payload starting with one of these markers carries raw bytes
            this.fromBytes = unencodedString.substring(18..unencodedString.lastIndex - 3)
                .startsWith("fafaffff") || unencodedString.substring(18..unencodedString.lastIndex - 3)
                .startsWith("fffe")
            Logger.instance()
                .d("BaseGarmeRixRequest", "isTlvBlock <<< " + unencodedString.substring(18..unencodedString.lastIndex - 3))
            if (this.fromBytes) {
                // Bytes stop before the four CRC characters, every fafaffff is removed and each
                // hex pair becomes one byte; for example payload fafaffff0aff gives bytes 10 and
                // -1, since toByte wraps values above 127.
                this.rawBytes = unencodedString.substring(18..unencodedString.lastIndex - 4)
                    .replace("fafaffff", "").chunked(2).map { it.toInt(16).toByte() }
                    .toByteArray()
                Logger.instance()
                    .d("BaseGarmeRixRequest", "isTlvBlock <<< " + unencodedString.substring(18..unencodedString.lastIndex - 3).replace("fafaffff", ""))
            } else {
                this.dataLength = unencodedString.substring(6..9)
                this.orderNumber = unencodedString.substring(10..17)
                this.message = unencodedString.substring(18..unencodedString.lastIndex - 3)
            }
        }
    }
    Logger.instance().d("BaseGarmeRixRequest", "request <<< $this")
    return request
}

/**
 * The when has no else, so every TerminalCommand value needs a branch; text payloads go to the
 * parser whose fixed layout fits that command, such as parseResult for CMD_GETREADY.
 */
fun String.resolveResponse(command: TerminalCommand): ResolverHolder {
    Logger.instance().d("resolver", "Команда $command")
    return when (command) {
        TerminalCommand.CMD_EMPTY -> CashboxStub()
        TerminalCommand.CMD_PILOT_TRX -> this.toPilotTrxCommandInput()
        TerminalCommand.CMD_MASTERCALL -> this.parseMasterCallCommand()
        TerminalCommand.CMD_GETREADY -> this.parseResult()
        TerminalCommand.CMD_CARD_TEST -> this.parseStatus()
        TerminalCommand.CMD_EMV_CONF_GET -> TODO()
        TerminalCommand.CMD_EMV_CONFIG -> TODO()
        TerminalCommand.CMD_SETCONST -> CashboxStub()
        TerminalCommand.CMD_RUNSCREEN -> TODO()
        TerminalCommand.CMD_MASTERCALL_COMPL -> TODO()
        TerminalCommand.CMD_ABORT_OPER -> TODO()
        TerminalCommand.CMD_PILOT_STATUS -> CashboxStub()
    }
}

/**
 * For byte payloads, only CMD_PILOT_TRX reaches a parser; CMD_EMPTY and CMD_PILOT_STATUS return
 * CashboxStub.
 */
fun ByteArray.resolveResponseFromBytes(command: TerminalCommand): ResolverHolder {
    Logger.instance().d("resolver", "Команда $command")
    return when (command) {
        TerminalCommand.CMD_EMPTY -> CashboxStub()
        TerminalCommand.CMD_PILOT_TRX -> this.tlvToPilotTrxCommandInput()
        TerminalCommand.CMD_MASTERCALL -> TODO()
        TerminalCommand.CMD_GETREADY -> TODO()
        TerminalCommand.CMD_CARD_TEST -> TODO()
        TerminalCommand.CMD_EMV_CONF_GET -> TODO()
        TerminalCommand.CMD_EMV_CONFIG -> TODO()
        TerminalCommand.CMD_SETCONST -> TODO()
        TerminalCommand.CMD_RUNSCREEN -> TODO()
        TerminalCommand.CMD_MASTERCALL_COMPL -> TODO()
        TerminalCommand.CMD_ABORT_OPER -> TODO()
        TerminalCommand.CMD_PILOT_STATUS -> CashboxStub()
    }
}
