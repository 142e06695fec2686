/*
 * Stand-in for native4's EnterPin: under Robolectric Native4 runs the online PIN entry on the
 * terminal's PIN entry handler.
 */
package com.sdk.common.messages.aria.standin;

import android.content.Context;

import com.sdk.common.messages.terminal.EnterPinMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sdk.common.messages.aria.commands.EnterPinCommand")
public class ShadowEnterPinCommand {

    @Implementation
    protected EnterPinMessage EnterPin(Context context, String amt, String currCode, String lang, String message,
                                       String securedPin, String pan) {
        return Native4.enterPin(securedPin, pan);
    }
}
