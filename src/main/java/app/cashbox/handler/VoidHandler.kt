/*
 * Voids an earlier card transaction through the terminal and reports the result together with
 * receipt printer commands, refusing overlapping calls. A busy flag guards the work, so while it
 * is set, further calls return an empty list. The EcrCommand carries the request amount, currency
 * 643, the request's rrn as text and the VOID code. The reply fills a PilotTrxCommandOutput tagged
 * PIL_OT_CANCEL.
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

class VoidHandler : CashboxQuery {
    /**
     * Set at the start of a void and cleared only after its output is built, so an exception from
     * the cast or the handler leaves it set and later calls return empty lists.
     */
    var busy = false

    override fun getDisplayLines(request: ResolverHolder, handler: CommandHandler?): List<String> {
        if (!busy) {
            busy = true

            val response = handler?.handle(
                EcrCommand.builder().build().apply {
                    amount = (request as PilotTrxCommandInput).summOfOperation.toLong()
                    currency = 643
                    rrn = request.rrn.toString()
                    operation = TransactionType.VOID.code
                }
            )

            // Success maps to "0000", and a failed reply or a null handler maps to "1111", with
            // text fields reading "null".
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
                operationTypeCompleted = PilotOperation.PIL_OT_CANCEL,
                amountOperation = request.summOfOperation,
                fullAmount = request.summOfOperation,
                flags = "",
                loyaltyId = 0
            )

            busy = false
            return listOf(commandOutput.toMaskedString()) + SlipPrinter(response?.receipt ?: "").toCommands()
        }
        // Reached only while busy is set, producing no status line and no slip.
        return emptyList()
    }
}
