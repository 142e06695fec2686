/*
 * Frames terminal messages and turns an incoming request into reply frames. execute first rebuilds
 * a command object from message or rawBytes. It then attaches a handler chosen by the object's
 * type and, for Pilot transactions, by operation, and passes the handler's display lines to
 * encodeMessages. encodeMessages fills the order number, length, hash and CRC for each line in
 * turn and collects encode() for each. These fields are shared mutable state: each call overwrites
 * them, so afterwards they hold the last part's values.
 */
package garmerix.protocol

import app.cashbox.command.PilotOperation
import app.cashbox.command.TerminalCommand
import app.cashbox.handler.DemoPrintHandler
import app.cashbox.handler.EmptyResponseHandler
import app.cashbox.handler.ReconciliationHandler
import app.cashbox.handler.RefundHandler
import app.cashbox.handler.ReportHandler
import app.cashbox.handler.SaleHandler
import app.cashbox.handler.VoidHandler
import app.pilot.trx.CardTestCommandInput
import app.pilot.trx.GetReadyCommandInput
import com.torrovik.utils.logger.Logger
import com.sdk.common.CashboxService
import com.sdk.common.cashbox.garmerix.util.crc16
import com.sdk.common.cashbox.garmerix.util.hexToBytes
import com.sdk.common.cashbox.garmerix.util.lengthToHex
import com.sdk.common.cashbox.garmerix.util.offsetHexValue
import com.sdk.common.cashbox.garmerix.util.reversedBytesToHex
import commands.CashboxStub
import commands.MasterCallCommandInputOutput
import commands.PilotTrxCommandInput

class BaseGarmeRixRequest {
    val startMarker: String = "\u0002"
    val fieldSeparator: String = "#"

    var prefix: String = "00"

    var messageHash: String = "00"

    var commandCode: TerminalCommand = TerminalCommand.CMD_EMPTY

    var dataLength: String = "0000"

    var orderNumber: String = "00000000" // Message number in a multipart message

    var message: String = ""

    var flagged: Boolean = false

    var crc16: String = "0000"

    /**
     * When set, execute parses rawBytes instead of the hex message string.
     */
    var fromBytes = false
    var rawBytes = ByteArray(0)

    val endMarker: String = "\u0003"

    @OptIn(ExperimentalUnsignedTypes::class)
    public fun encodeMessages(
        messages: List<String>,
        messageOrderNum: String,
        commandCode: TerminalCommand,
    ): List<String> {
        val requests = mutableListOf<String>()

        var offset: Int

        // Each pass rewrites this object's fields before encode() reads them, so the parts must be
        // built one at a time.
        for ((index, item) in messages.withIndex()) {
            offset = index

            message = item
            this.commandCode = commandCode

            // The first part takes messageOrderNum with its last byte, hex chars 6..7, set to 80;
            // for example 00000001 becomes 00000080. Later parts shift messageOrderNum by their
            // index.
            orderNumber = if (offset == 0) {
                messageOrderNum
                    .replaceRange(6..7, "80")
                    .uppercase()
            } else {
                messageOrderNum.offsetHexValue(offset)
                    .uppercase()
            }

            // A two-char length is padded to four chars first, so dataLength always spans two
            // bytes before they are reversed.
            dataLength = if (message.lengthToHex().length == 2) {
                ("00" + message.lengthToHex())
                    .hexToBytes()
                    .reversedBytesToHex()
                    .uppercase()
            } else {
                message
                    .lengthToHex()
                    .hexToBytes()
                    .reversedBytesToHex()
                    .uppercase()
            }

            // The hash is counted over messageOrderNum as passed in, not over the per-part
            // orderNumber set above.
            messageHash = (commandCode.code + dataLength + messageOrderNum + message)
                .lengthToHex()
                .uppercase()

            Logger.instance().d(
                "BaseGarmeRixRequest",
                "calculateCRC16 <<< $prefix$messageHash${commandCode.code}${dataLength}$orderNumber$message"
            )

            // The CRC covers prefix through message only, decoded from hex to bytes. crc16 is
            // stored before encode() so that the frame carries it.
            val array = (prefix + messageHash + commandCode.code + dataLength + orderNumber + message).hexToBytes().toUByteArray()

            crc16 = crc16(array).uppercase()

            requests.add(encode())
        }

        return requests
    }

    fun execute(handler: CashboxService.CommandHandler?): List<String> {
        val message = if (fromBytes) {
            rawBytes.resolveResponseFromBytes(commandCode)
        } else {
            this.message.resolveResponse(commandCode)
        }
        // Sets the resolver that getDisplayLines is called on below; any type not listed gets
        // EmptyResponseHandler.
        message.resolver = when (message) {
            is CashboxStub -> EmptyResponseHandler()
            is MasterCallCommandInputOutput -> EmptyResponseHandler()
            is PilotTrxCommandInput -> {
                Logger.instance().d("operationTypes", "operationTypes ${message.operationTypes}")
                when (message.operationTypes) {
                    PilotOperation.PIL_OT_NONE -> EmptyResponseHandler()
                    PilotOperation.PIL_OT_PURCH -> SaleHandler()
                    PilotOperation.PIL_OT_REPORT -> ReportHandler()
                    PilotOperation.PIL_OT_CANCEL -> VoidHandler()
                    PilotOperation.PIL_OT_TOTALS -> ReconciliationHandler()
                    PilotOperation.PIL_OT_CASH -> TODO()
                    PilotOperation.PIL_OT_REFUND -> RefundHandler()
                    PilotOperation.PIL_OT_BALANCE -> TODO()
                    else -> EmptyResponseHandler()
                }
            }
            is GetReadyCommandInput -> DemoPrintHandler()
            is CardTestCommandInput -> TODO()
            else -> EmptyResponseHandler()
        }

        // The reply reuses the request's orderNumber with CMD_EMPTY, and this call overwrites the
        // fields parsed for the request.
        return encodeMessages(
            messages = message.resolver.getDisplayLines(message, handler),
            messageOrderNum = orderNumber,
            commandCode = TerminalCommand.CMD_EMPTY,
        )
    }

    override fun toString(): String {
        // Uses the same field order as the CRC input, followed by the CRC, without the start and
        // end markers.
        return prefix + messageHash + commandCode.code + dataLength + orderNumber + message + crc16
    }
}
