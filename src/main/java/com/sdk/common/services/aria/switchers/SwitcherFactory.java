/*
 * Abstraction for building a ConnectionSwitcher from an Android Context; creation may fail with
 * TransportException.
 */
package com.sdk.common.services.aria.switchers;

import android.content.Context;

import app.cashbox.exception.TransportException;

public interface SwitcherFactory {
    ConnectionSwitcher createSwitcher(Context context) throws TransportException;
}
