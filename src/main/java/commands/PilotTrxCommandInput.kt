/*
 * Holds the fields of a Pilot transaction command and writes them back out as the fixed-width hex
 * layout that toPilotTrxCommandInput reads. It is a ResolverHolder, so execute can attach the
 * handler chosen for its operation type.
 */
package commands

import garmerix.protocol.ResolverHolder
import app.cashbox.command.PilotOperation
import com.sdk.common.cashbox.garmerix.util.HexStringView
import com.sdk.common.cashbox.garmerix.util.asciiToPaddedHex
import com.sdk.common.cashbox.garmerix.util.bytesToPaddedHex
import com.sdk.common.cashbox.garmerix.util.intToPaddedHex

data class PilotTrxCommandInput(
    val summOfOperation: Int,
    val cardType: Int,
    val sectionNum: Int,
    val operationTypes: PilotOperation,
    val secondTrackCard: String,
    val requestId: Int,
    val rrn: String,
    val additionalFlags: Int,
    val additionalData: ByteArray
) : ResolverHolder() {
    /**
     * Fields go out in a fixed layout of 4, 1, 1, 1, 40, 4, 13, 4 and 256 bytes, each as hex. Only
     * the amount and the request id are byte-reversed.
     */
    fun serialize(): String {
        var result = ""
        // The amount is reversed here so that readReversedHexInt(0..7) on the reading side gets it
        // back.
        result += HexStringView(summOfOperation.intToPaddedHex(4)).reversedHex() ?: ""
        result += cardType.intToPaddedHex(1)
        result += sectionNum.intToPaddedHex(1)
        result += operationTypes.code.intToPaddedHex(1)
        result += secondTrackCard.asciiToPaddedHex(40)
        result += HexStringView(requestId.intToPaddedHex(4)).reversedHex() ?: ""
        result += rrn.asciiToPaddedHex(13)
        // The flags stay in plain order, matching readHexInt(128..135).
        result += additionalFlags.intToPaddedHex(4)
        result += additionalData.bytesToPaddedHex(256)

        return result
    }
}
