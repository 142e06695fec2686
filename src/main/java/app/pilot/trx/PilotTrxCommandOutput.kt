package app.pilot.trx

import app.cashbox.command.CardType
import app.cashbox.command.PilotOperation
import garmerix.protocol.ResolverHolder
import com.sdk.common.cashbox.garmerix.util.asciiToPaddedHex
import com.sdk.common.cashbox.garmerix.util.flagsToPaddedHex
import com.sdk.common.cashbox.garmerix.util.intToPaddedHex

/**
 * Распарсенный ответ garmerix после выполнения TRX-команды.
 * garmerix присылает строку с позиционными полями.
 *
 * Длина полей указана в скобках.
 *
 * @param resultExecution Результат проведения операции, 1 байт из 2-х 16-ричных цифр, например 0B.
 * Возвращаемое значение можно сконвертировать в число, 0B = 11
 * @param authorizationCode Код авторизации (7)
 * @param rrn Номер документа (13)
 * @param orderNumOperation Номер операции (5)
 * @param cardNumber Номер карты (20)
 * @param dueDateCard Дата окончания срока действия карты (6)
 * @param errorMessage Текстовое сообщение об ошибке (32)
 * @param dateOperation Дата операции (4)
 * @param timeOperation Время операции (4)
 * @param isCardOfSber Признак принадлежности карты Сбербанку (1)
 * @param terminalNum Номер терминала (9)
 * @param cardName Имя держателя карты (32)
 * @param cardHash Хеш карты (20)
 * @param cryptoData Криптограмма (32)
 * @param cardType Тип карты (1)
 * @param requestId Идентификатор запроса (4). Если 0, последующие поля
 * не включаются в [toMaskedString]
 * @param operationTypeCompleted Тип проведенной операции (1)
 * @param amountOperation Сумма операции (4)
 * @param fullAmount Полная сумма операции
 * @param flags Флаги (4)
 * @param loyaltyId Идентификатор операции лояльности (4)
 */
data class PilotTrxCommandOutput(
    val resultExecution: String,
    val authorizationCode: String,
    val rrn: String,
    val orderNumOperation: String,
    val cardNumber: String,
    val dueDateCard: String,
    val errorMessage: String,
    val dateOperation: String,
    val timeOperation: String,
    val isCardOfSber: Boolean,
    val terminalNum: String,
    val cardName: String,
    val cardHash: String,
    val cryptoData: String,
    val cardType: CardType,
    val requestId: Int,
    val operationTypeCompleted: PilotOperation,
    val amountOperation: Int,
    val fullAmount: Int,
    val flags: String,
    val loyaltyId: Int,
) : ResolverHolder() {

    /**
     * Маскировка данных вывода ариапилота
     */
    fun toMaskedString(): String = buildString {
        // Appended as received, without the hex padding applied to every other field.
        append(resultExecution)
        // Fields are written in the same order and widths as the ranges in parse, so the output
        // keeps the positional layout. For example, the authorization code width of 7 matches
        // range 2..8.
        append(authorizationCode.asciiToPaddedHex(7))
        append(rrn.asciiToPaddedHex(13))
        append(orderNumOperation.asciiToPaddedHex(5))
        append(cardNumber.asciiToPaddedHex(20))
        append(dueDateCard.asciiToPaddedHex(6))
        append(errorMessage.asciiToPaddedHex(32))
        append(dateOperation.asciiToPaddedHex(4))
        append(timeOperation.asciiToPaddedHex(4))
        // The Boolean goes through flagsToPaddedHex at width 1, mirroring readFlag(93..93).
        append(isCardOfSber.flagsToPaddedHex(1))
        append(terminalNum.asciiToPaddedHex(9))
        append(cardName.asciiToPaddedHex(32))
        append(cardHash.asciiToPaddedHex(20))
        append(cryptoData.asciiToPaddedHex(32))
        append(cardType.code.intToPaddedHex(1))
        // requestId is written even when it is 0, because its value decides whether the tail below
        // is present.
        append(requestId.intToPaddedHex(4))
        // With requestId 0 the string ends here. Operation type, amounts, flags and loyaltyId are
        // still held in the object but left out of the output.
        if (requestId != 0) {
            append(operationTypeCompleted.code.intToPaddedHex(1))
            append(amountOperation.intToPaddedHex(4))
            append(fullAmount.intToPaddedHex(6))
            append(flags.asciiToPaddedHex(4))
            append(loyaltyId.intToPaddedHex(4))
        }
    }
}
