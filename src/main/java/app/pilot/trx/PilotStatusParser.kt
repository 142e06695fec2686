/*
 * Parses positions 0–1 of the string as a hex integer into CardTestCommandInput.
 */
package app.pilot.trx

import com.sdk.common.cashbox.garmerix.util.HexStringView

fun String.parseStatus(): CardTestCommandInput {
    val view = HexStringView(this)
    return CardTestCommandInput(
        view.readHexInt(0..1),
    )
}
