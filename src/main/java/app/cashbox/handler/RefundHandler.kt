package app.cashbox.handler

import app.cardterminal.data.TransactionType
import app.cashbox.command.CardType
import app.cashbox.command.PilotOperation
import app.pilot.trx.PilotTrxCommandOutput
import garmerix.protocol.CashboxQuery
import garmerix.protocol.ResolverHolder
import commands.PilotTrxCommandInput
import com.sdk.common.CashboxService.CommandHandler
import com.sdk.common.messages.aria.commands.EcrCommand
import com.sdk.common.cashbox.garmerix.util.dateTimeToDate
import com.sdk.common.cashbox.garmerix.util.dateTimeToTime
import com.sdk.common.cashbox.garmerix.util.splitHexWithSlashes

/**
 * Refunds the requested amount against the RRN taken from the request. Returns the masked result
 * line and the slip printer commands.
 */
class RefundHandler : CashboxQuery {
    override fun getDisplayLines(request: ResolverHolder, handler: CommandHandler?): List<String> {
        val response = handler?.handle(
            EcrCommand().apply {
                amount = (request as PilotTrxCommandInput).summOfOperation2.toLong()
                currency = 643
                rrn = request.rrn2
                operation = TransactionType.REFUND.code
            }
        )

        // The result is 0000 only when the response reports success. A null handler or response
        // gives 1111 and the literal "null" in the text fields.
        val commandOutput = PilotTrxCommandOutput(
            result = if (response?.isSuccess == true) "0000" else "1111",
            approveCode = response?.approvalCode.toString(),
            rrn = response?.rrn.toString(),
            invoice = response?.invoice.toString(),
            pan = response?.panMasked.toString(),
            expiry = splitHexWithSlashes(response?.expDate).toString(),
            errorCode = response?.errorReason?.name.toString(),
            payDate = dateTimeToDate(response?.extDeviceDateTime),
            payTime = dateTimeToTime(response?.extDeviceDateTime),
            isSber = response?.paymentSystem == "SBER",
            terminalId = response?.tid.toString(),
            paySystemCode = response?.paymentSystem.toString(),
            panHash = response?.panHash.toString(),
            panSeqNum = "",
            proposedCardType = CardType.AUTO,
            zipCode = (request as PilotTrxCommandInput).requestId2,
            operationType = PilotOperation.PIL_OT_REFUND,
            operationAmount = request.summOfOperation2,
            authoriseAmount = request.summOfOperation2,
            clientReceipt = "",
            testFlag = 0
        )
        return listOf(commandOutput.toMaskedString()) + SlipPrinter(response?.receipt ?: "").toCommands()
    }
}
