/*
 * Answers a cashbox query with one fixed display line, whatever the request or terminal handler.
 */
package app.cashbox.handler

import garmerix.protocol.CashboxQuery
import garmerix.protocol.ResolverHolder
import com.sdk.common.CashboxService.CommandHandler

class DemoPrintHandler : CashboxQuery {
    override fun getDisplayLines(request: ResolverHolder, handler: CommandHandler?): List<String> {
        // The constant is uppercased on each call, and neither the request nor the handler is
        // read.
        return listOf("4245525f56312e312e374c5920594e2033332f32312f30302031323a30303a3039203939393939205343353532204c33303931353032383938303930303039303030313630314b4f5a454e205031323d2a3d30303033303830303038303030".uppercase())
    }
}
