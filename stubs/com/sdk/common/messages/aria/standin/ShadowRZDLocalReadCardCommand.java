/*
 * Stand-in for native4's ReadCard as RZDLocalReadCardCommand declares it (slot and ticket type as
 * long): under Robolectric it runs Native4's card read on the terminal's reader, all readers on.
 */
package com.sdk.common.messages.aria.standin;

import android.content.Context;

import com.sdk.common.entities.Option;
import com.sdk.common.messages.terminal.ReadCardMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sdk.common.messages.aria.commands.RZDLocalReadCardCommand")
public class ShadowRZDLocalReadCardCommand {

    @Implementation
    protected ReadCardMessage ReadCard(Context context, long slotIndex, long timeout, String param, String param1,
                                       String param2, String prompt, boolean param4, boolean param6, boolean param7,
                                       boolean param9, String previousData, long ticketType, boolean certExpire,
                                       Option[] options) {
        return Native4.readCard(timeout, null, null, null, null, param4, param6, param7, null);
    }
}
