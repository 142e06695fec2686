/*
 * Stand-in for native4's BeginOfflineTransaction: under Robolectric Native4 asks the card for an
 * offline approval (TC) over its CDOL1.
 */
package com.sdk.common.messages.aria.standin;

import android.content.Context;

import com.sdk.common.messages.terminal.BeginOfflineTrxMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sdk.common.messages.aria.commands.BeginOfflineTrxCommand")
public class ShadowBeginOfflineTrxCommand {

    @Implementation
    protected BeginOfflineTrxMessage BeginOfflineTransaction(Context context, long effectiveTimeout, String evmTrxType,
                                                             String amt, String curr, String dk) {
        return Native4.beginOfflineTransaction(evmTrxType, amt, curr);
    }
}
