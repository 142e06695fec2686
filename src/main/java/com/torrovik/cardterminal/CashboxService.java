/*
 * Exposes the SDK's common cashbox service under this package, adding no members.
 */
package com.torrovik.cardterminal;

public class CashboxService extends com.sdk.common.CashboxService {
}
