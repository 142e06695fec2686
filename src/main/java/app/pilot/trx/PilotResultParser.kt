package app.pilot.trx

import com.sdk.common.cashbox.garmerix.util.HexStringView

fun String.parseResult(): GetReadyCommandInput {
    // Fixed positions: screen 0–3, screen element 4, extended-data flag 5, and the function id from 6
    // to the end.
    val view = HexStringView(this)
    return GetReadyCommandInput(
        view.readHexInt(0..3),
        view.readHexInt(4..4),
        view.readFlag(5..5),
        view.readHexInt(6..view.lastIndex())
    )
}
