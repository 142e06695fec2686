/*
 * Stand-in for native4's ReloadResources as SetLocaleCommand declares it. native4 rereads the terminal's
 * resource files (configuration, locale) into its kernel; Native4 reads the card's own data at
 * every step and holds no such resources, so under Robolectric there is nothing to reload.
 */
package com.sdk.common.messages.aria.standin;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sdk.common.messages.aria.commands.SetLocaleCommand")
public class ShadowSetLocaleCommand {

    @Implementation
    protected void ReloadResources(Context context) {
    }
}
