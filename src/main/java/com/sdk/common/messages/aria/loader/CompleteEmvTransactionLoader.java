/*
 * Passes a context and five strings to a native routine in native4 and returns the
 * CompleteEmvTransactionMessage taken from the wrapper it produces.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

import com.sdk.common.messages.terminal.CompleteEmvTransactionMessage;
import com.sdk.common.messages.terminal.tap2phone.CompleteEmvTapWrapper;

public class CompleteEmvTransactionLoader {

    static {
        // The runtime ignores repeat loads of native4 made by the other loader classes.
        System.loadLibrary("native4");
    }

    private native CompleteEmvTapWrapper c(Context context, String CID2, String RC, String IAD, String authCode, String SCR);

    public CompleteEmvTransactionMessage completeEmvTransaction(Context context, String CID2, String RC, String IAD, String authCode, String SCR) {
        return c(context, CID2, RC, IAD, authCode, SCR).getMessage();
    }
}
