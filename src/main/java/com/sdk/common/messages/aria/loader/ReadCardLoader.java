/*
 * Starts a card read through a native routine in native4. It passes the amount data, four boolean
 * entry-method flags, offline and error flags and an Option array, then returns the
 * ReadCardMessage inside the resulting wrapper.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

import com.sdk.common.entities.Option;
import com.sdk.common.messages.terminal.ReadCardMessage;
import com.sdk.common.messages.terminal.tap2phone.ReadCardWrapper;

public class ReadCardLoader {

    static {
        System.loadLibrary("native4");
    }

    private native ReadCardWrapper f(Context context, long screenId, long timeout, String emvTrxType, String amount, String amountOther, String currency, boolean canICC, boolean canMagstripe, boolean canCTLS, boolean canManual, String keyDK, boolean isOffline, boolean ignorMagstripeError, Option[] options);

    /**
     * Each argument reaches the native call unchanged and in the same order, so adding a parameter
     * means changing both signatures together.
     */
    public ReadCardMessage readCard(Context context, long screenId, long timeout, String emvTrxType, String amount, String amountOther, String currency, boolean canICC, boolean canMagstripe, boolean canCTLS, boolean canManual, String keyDK, boolean isOffline, boolean ignorMagstripeError, Option[] options) {
        return f(context, screenId, timeout, emvTrxType, amount, amountOther, currency, canICC, canMagstripe, canCTLS, canManual, keyDK, isOffline, ignorMagstripeError, options).getMessage();
    }
}
