/*
 * Stand-in for native4's BeginTransaction: under Robolectric the first GENERATE AC of Native4 is
 * asked of the card the last card read left in the reader.
 */
package com.sdk.common.messages.aria.standin;

import android.content.Context;

import com.sdk.common.messages.terminal.BeginEmvTransactionMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sdk.common.messages.aria.commands.BeginEmvTransactionCommand")
public class ShadowBeginEmvTransactionCommand {

    @Implementation
    protected BeginEmvTransactionMessage BeginTransaction(Context context, long timeout, String emvTrxType, String amount,
                                                          String amountOther, String currency, String pinLen, String pinMode) {
        return Native4.beginTransaction(emvTrxType, amount, amountOther, currency);
    }
}
