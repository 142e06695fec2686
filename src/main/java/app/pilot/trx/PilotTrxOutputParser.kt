/*
 * Turns the positional string returned after a TRX command into a PilotTrxCommandOutput by reading
 * fixed index ranges through one HexStringView. The fields sit back to back from index 0, with no
 * gaps between them.
 */
package app.pilot.trx

import com.sdk.common.cashbox.garmerix.util.HexStringView

/**
 * Разбирает строку, возвращаемую ариапилотом, в [PilotTrxCommandOutput]
 */
internal fun String.parse(): PilotTrxCommandOutput {
    // All ranges below read from this single view and follow one another, so changing one field's
    // width means shifting every later range.
    val stringViews = HexStringView(this)
    // Range widths match the padded lengths in toMaskedString; for example, rrn at 9..21 spans 13
    // positions, as asciiToPaddedHex(13) does. Fields after requestId are read whatever its value
    // is, and loyaltyId runs to lastIndex() rather than to a fixed end.
    return PilotTrxCommandOutput(
        resultExecution = stringViews.readAscii(0..1),
        authorizationCode = stringViews.readAscii(2..8),
        rrn = stringViews.readAscii(9..21),
        orderNumOperation = stringViews.readAscii(22..26),
        cardNumber = stringViews.readAscii(27..46),
        dueDateCard = stringViews.readAscii(47..52),
        errorMessage = stringViews.readAscii(53..84),
        dateOperation = stringViews.readAscii(85..88),
        timeOperation = stringViews.readAscii(89..92),
        isCardOfSber = stringViews.readFlag(93..93),
        terminalNum = stringViews.readAscii(94..102),
        cardName = stringViews.readAscii(103..134),
        cardHash = stringViews.readAscii(135..154),
        cryptoData = stringViews.readAscii(155..186),
        cardType = stringViews.readPaymentMode(187..187),
        requestId = stringViews.readHexInt(188..191),
        operationTypeCompleted = stringViews.readPilotOption(192..192),
        amountOperation = stringViews.readHexInt(193..196),
        fullAmount = stringViews.readHexInt(197..202),
        flags = stringViews.readAscii(203..206),
        loyaltyId = stringViews.readHexInt(207..stringViews.lastIndex())
    )
}
