/*
 * Runs a reconciliation on the card terminal and reports the outcome as one masked Pilot
 * transaction line. The request goes to the CommandHandler as an EcrCommand carrying only the
 * operation code, with no amount or currency. Each field of the terminal response is copied into a
 * PilotTrxCommandOutput tagged PIL_OT_TOTALS, and its masked string is the single returned line.
 * No receipt slip lines are added.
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

class ReconciliationHandler : CashboxQuery {

    override fun getDisplayLines(request: ResolverHolder, handler: CommandHandler?): List<String> {

        // With a null handler the response is null, so text fields such as authorizationCode and
        // rrn read "null" through toString().
        val response = handler?.handle(
            EcrCommand.builder().build().apply {
                operation = TransactionType.RECONCILIATION.code
            }
        )

        // resultExecution is "0000" only when isSuccess is true; a failed or missing reply gives
        // "1111". The amounts echo the request's summOfOperation, and the cast throws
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
            operationTypeCompleted = PilotOperation.PIL_OT_TOTALS,
            amountOperation = request.summOfOperation,
            fullAmount = request.summOfOperation,
            flags = "",
            loyaltyId = 0
        )

        return listOf(commandOutput.toMaskedString())
    }
}
