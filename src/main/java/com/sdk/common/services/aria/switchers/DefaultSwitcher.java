/*
 * Implements ConnectionSwitcher with methods that only log an error: init prepares nothing, add
 * keeps nothing, and next returns null instead of throwing.
 */
package com.sdk.common.services.aria.switchers;

import android.content.Context;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

public class DefaultSwitcher extends BaseConnectionSwitcher {
    private static final String logTag = "DefaultSwitcher";

    @Override
    public void init(Context context) {
        Logger.instance().e(logTag, "The method init() is not implemented yet. " +
                "Implementation is required to handle the next action.");
    }

    @Override
    public ConnectionParameters next() {
        Logger.instance().e(logTag, "The method next() is not implemented yet. " +
                "Implementation is required to handle the next action.");
        // Callers that expect next to throw when nothing is left receive null here and must check
        // for it.
        return null;
    }

    @Override
    public void add(ConnectionParameters connectionParameters) {
        Logger.instance().e(logTag, "The method add() is not implemented yet. " +
                "Implementation is required to handle the next action.");
    }
}
