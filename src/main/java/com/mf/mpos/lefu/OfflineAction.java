/*
 * Four actions passed to ResponseListener.onAction; ordinal values follow declaration order.
 */
package com.mf.mpos.lefu;

public enum OfflineAction
{
    OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE, TURN_PAYOFF;

    private OfflineAction() {
    }
}
