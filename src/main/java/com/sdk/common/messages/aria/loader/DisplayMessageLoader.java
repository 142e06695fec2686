/*
 * Forwards amount, currency, language code, message text and two further strings to a native
 * routine in native4. Unlike the loaders that unwrap with getMessage, it returns the
 * EnterPinWrapper itself.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

import com.sdk.common.messages.terminal.tap2phone.EnterPinWrapper;

public class DisplayMessageLoader {

    static {
        System.loadLibrary("native4");
    }

    private native EnterPinWrapper e(Context context, String amount, String currency, String langCode, String message, String SPIN, String pan);

    public EnterPinWrapper displayMessage(Context context, String amount, String currency, String langCode, String message, String SPIN, String pan) {
        return e(context, amount, currency, langCode, message, SPIN, pan);
    }
}
