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
 * Requests a report with no amount set. Returns the single result line without printing the slip.
 */
class ReportHandler : CashboxQuery {

    override fun getDisplayLines(request: ResolverHolder, handler: CommandHandler?): List<String> {

        val response = handler?.handle(
            EcrCommand().apply {
                operation = TransactionType.REPORT.code
            }
        )

        // The request must be a PilotTrxCommandInput to supply the zipCode and amounts. A missing
        // response leaves the text fields as "null" and the result as 1111.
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
            operationType = PilotOperation.PIL_OT_REPORT,
            operationAmount = request.summOfOperation2,
            authoriseAmount = request.summOfOperation2,
            clientReceipt = "",
            testFlag = 0
        )
        return listOf(commandOutput.toMaskedString())
    }
}
