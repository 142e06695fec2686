/*
 * Stand-in for native4's ReadCard as ReadCardCommand (and the commands built on it) declares it:
 * under Robolectric the native method runs Native4's card read on the terminal's reader.
 */
package com.sdk.common.messages.aria.standin;

import android.content.Context;

import com.sdk.common.entities.Option;
import com.sdk.common.messages.terminal.ReadCardMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sdk.common.messages.aria.commands.ReadCardCommand")
public class ShadowReadCardCommand {

    @Implementation
    protected ReadCardMessage ReadCard(Context context, long screenId, long timeout, String emvTrxType,
                                       String amount, String amountOther, String currency,
                                       boolean canICC, boolean canMagstripe, boolean canCTLS,
                                       boolean canManual, String keyDK, int flowType,
                                       boolean ignorMagstripeError, Option[] options) {
        return Native4.readCard(timeout, emvTrxType, amount, amountOther, currency, canICC, canMagstripe, canCTLS, keyDK);
    }
}
