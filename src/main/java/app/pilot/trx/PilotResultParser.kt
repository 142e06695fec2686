package app.pilot.trx

import com.sdk.common.cashbox.garmerix.util.HexStringView

fun String.parseResult(): GetReadyCommandInput {
    // Fixed positions: status 0–3, login 4, ready 5, and the message from 6 to the end.
    val view = HexStringView(this)
    return GetReadyCommandInput(
        status = view.readHexInt(0..3),
        isLogin = view.readHexInt(4..4),
        ready = view.readFlag(5..5),
        message = view.readHexInt(6..view.lastIndex)
    )
}
