/*
 * Gives command objects a resolver that execute sets before reading it.
 */
package garmerix.protocol

open class ResolverHolder {
    lateinit var resolver: CashboxQuery
}
