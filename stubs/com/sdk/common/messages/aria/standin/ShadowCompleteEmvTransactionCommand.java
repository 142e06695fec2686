/*
 * Stand-in for native4's CompleteTransaction: under Robolectric the second GENERATE AC of Native4
 * takes the issuer's answer to the card.
 */
package com.sdk.common.messages.aria.standin;

import android.content.Context;

import com.sdk.common.messages.terminal.CompleteEmvTransactionMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sdk.common.messages.aria.commands.CompleteEmvTransactionCommand")
public class ShadowCompleteEmvTransactionCommand {

    @Implementation
    protected CompleteEmvTransactionMessage CompleteTransaction(Context context, String cid2, String rc, String iad,
                                                                String authCode, String scr, String dk) {
        return Native4.completeTransaction(rc, iad, authCode);
    }
}
