/*
 * Stand-in for native4's EMV kernel reset (EmvResetLoader.d), which CHECK_FILES calls when a new
 * MAIN.TLV has been checked. Native4 reads the card's own data at every step and keeps no kernel
 * configuration, so under Robolectric there is nothing to reset.
 */
package com.sdk.common.messages.aria.standin;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sdk.common.messages.aria.loader.EmvResetLoader")
public class ShadowEmvResetLoader {

    @Implementation
    protected void d(Context context) {
    }
}
