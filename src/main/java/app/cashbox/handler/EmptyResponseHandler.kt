/*
 * Answers a cashbox query with a list holding one empty string, not an empty list, ignoring
 * request and handler.
 */
package app.cashbox.handler

import garmerix.protocol.CashboxQuery
import garmerix.protocol.ResolverHolder
import com.sdk.common.CashboxService.CommandHandler

class EmptyResponseHandler : CashboxQuery {
    override fun getDisplayLines(request: ResolverHolder, handler: CommandHandler?): List<String> {
        return listOf("")
    }
}
