/*
 * Handles requests for the GARMERIX protocol, turning each request string into a list of response
 * strings. A busy flag lets only one request be processed at a time. Requests starting with "50"
 * get a fixed framed response, and all others are decoded and executed against the listener stored
 * by setListener.
 */
package garmerix.session

import android.util.Log
import garmerix.protocol.decodeRequest
import com.torrovik.utils.logger.Logger
import com.sdk.common.CashboxService
import com.sdk.common.CashboxSettings
import com.sdk.common.cashbox.CashboxDriver
import com.sdk.common.cashbox.RequestHandler

class PilotSession: CashboxDriver() {

    var busy: Boolean = false

    override fun getProtocol(): CashboxSettings.ECRSettings.CashRegisterProtocol {
        return CashboxSettings.ECRSettings.CashRegisterProtocol.GARMERIX
    }

    init {
        handler = RequestHandler<String, List<String>?> { request ->
            var response: List<String>? = null
            // A request that arrives while another is processing gets a null response.
            if (!busy) {
                busy = true
                try {
                    // A "50" request is answered with a fixed response
                    response = if (request.startsWith("50")) listOf("\u0002005F004245525F56312E312E374C5920594E2033332F32312F30302031323A30303A3039203939393939205343353532204C33303931353032383938303930303039303030313630314B4F5A454E205031323D2A3D3030303330383030303830303066\u0003\u0003") else request.decodeRequest().execute(listener)
                } catch (e: Exception) {
                    Logger.instance().e(logTag, Log.getStackTraceString(e))
                }
                // Cleared after the catch, so a request that throws does not block later ones.
                busy = false
            }
            response
        }
    }

    override fun setListener(listener: CashboxService.CommandHandler?) {
        super.setListener(listener)
        // Keeps the listener that decoded requests are executed against.
        this.listener = listener
    }

    companion object {
        private val logTag = PilotSession::class.java.canonicalName ?: ""
    }
}
