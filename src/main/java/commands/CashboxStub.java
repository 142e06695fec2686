/*
 * Declares a ResolverHolder subtype with no fields or methods.
 */
package commands;

import garmerix.protocol.ResolverHolder;

public final class CashboxStub extends ResolverHolder {
}
