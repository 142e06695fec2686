/*
 * Bridges to a native routine in the native4 library that begins an EMV transaction, then unwraps
 * the wrapper it returns into a BeginEmvTransactionMessage.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

import com.sdk.common.messages.terminal.BeginEmvTransactionMessage;
import com.sdk.common.messages.terminal.tap2phone.BeginEmvTapWrapper;

public class BeginEmvTransactionLoader {

    static {
        // Throws UnsatisfiedLinkError during class initialisation if native4 cannot be found.
        System.loadLibrary("native4");
    }

    private native BeginEmvTapWrapper b(Context context, long timeout, String emvTrxType, String amount, String amountOther, String currency, String SPIN);

    public BeginEmvTransactionMessage beginEmvTransaction(Context context, long timeout, String emvTrxType, String amount, String amountOther, String currency, String SPIN) {
        return b(context, timeout, emvTrxType, amount, amountOther, currency, SPIN).getMessage();
    }
}
