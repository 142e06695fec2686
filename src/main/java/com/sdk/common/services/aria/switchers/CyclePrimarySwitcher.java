/*
 * Queues every stored connection in loadConnections order, main entries first and then oldest
 * first, and next walks through them once.
 */
package com.sdk.common.services.aria.switchers;

import android.content.Context;

import app.cashbox.exception.TransportException;

import java.util.ArrayDeque;

public class CyclePrimarySwitcher extends BaseConnectionSwitcher {
    private static final String logTag = "CyclePrimarySwitcher";

    @Override
    public void init(Context context) throws TransportException {
        connectionQueue = new ArrayDeque<>(loadConnections());
    }
}
