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
 * Runs a purchase for the requested amount. Returns the masked result line plus the slip printer
 * commands.
 */
class SaleHandler : CashboxQuery {
    override fun getDisplayLines(request: ResolverHolder, handler: CommandHandler?): List<String> {
        val response = handler?.handle(
            EcrCommand().apply {
                // The request must be a PilotTrxCommandInput. The amount is sent as a Long, with
                // the currency fixed at 643.
                amount = (request as PilotTrxCommandInput).summOfOperation2.toLong()
                currency = 643
                operation = TransactionType.SALE.code
            }
        )

        // Nullable fields become text through toString, so a missing value turns into the literal
        // "null". The result is 0000 only when the response reports success.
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
            operationType = PilotOperation.PIL_OT_PURCH,
            operationAmount = request.summOfOperation2,
            authoriseAmount = request.summOfOperation2,
            clientReceipt = "",
            testFlag = 0
        )
        return listOf(commandOutput.toMaskedString()) + SlipPrinter(response?.receipt ?: "").toCommands()
    }
}
