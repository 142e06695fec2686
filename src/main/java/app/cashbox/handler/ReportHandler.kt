/*
 * Requests a report from the card terminal and returns its outcome as one masked Pilot transaction
 * line tagged PIL_OT_REPORT. The EcrCommand carries only the operation code, with no amount or
 * currency. Response fields are copied into a PilotTrxCommandOutput. Unlike sale and refund, no
 * receipt slip is appended.
 */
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

class ReportHandler : CashboxQuery {

    override fun getDisplayLines(request: ResolverHolder, handler: CommandHandler?): List<String> {

        // A null handler leaves response null, so the result is "1111" and text fields such as rrn
        // and terminalNum read "null".
        val response = handler?.handle(
            EcrCommand.builder().build().apply {
                operation = TransactionType.REPORT.code
            }
        )

        // The amount fields echo the request's summOfOperation, and the cast throws
        // ClassCastException for any other request type.
        val commandOutput = PilotTrxCommandOutput(
            resultExecution = if (response?.isSuccess == true) "0000" else "1111",
            authorizationCode = response?.approvalCode.toString(),
            rrn = response?.rrn.toString(),
            orderNumOperation = response?.invoice.toString(),
            cardNumber = response?.panMasked.toString(),
            dueDateCard = response?.expDate.splitHexWithSlashes().toString(),
            errorMessage = response?.errorReason?.name.toString(),
            dateOperation = response?.extDeviceDateTime.dateTimeToDate(),
            timeOperation = response?.extDeviceDateTime.dateTimeToTime(),
            isCardOfSber = response?.paymentSystem == "SBER",
            terminalNum = response?.tid.toString(),
            cardName = response?.paymentSystem.toString(),
            cardHash = response?.panHash.toString(),
            cryptoData = "",
            cardType = CardType.AUTO,
            requestId = (request as PilotTrxCommandInput).requestId,
            operationTypeCompleted = PilotOperation.PIL_OT_REPORT,
            amountOperation = request.summOfOperation,
            fullAmount = request.summOfOperation,
            flags = "",
            loyaltyId = 0
        )
        // Any receipt text in the terminal's reply is not printed here.
        return listOf(commandOutput.toMaskedString())
    }
}
