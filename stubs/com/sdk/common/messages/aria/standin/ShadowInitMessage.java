/*
 * Stand-in for native4's CreateInitMessage, which InitMessage calls while it builds the first
 * message of a session. The call takes and returns nothing and Native4 keeps no state for it, so
 * under Robolectric it does nothing.
 */
package com.sdk.common.messages.aria.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sdk.common.messages.terminal.InitMessage")
public class ShadowInitMessage {

    @Implementation
    protected static void CreateInitMessage() {
    }
}
