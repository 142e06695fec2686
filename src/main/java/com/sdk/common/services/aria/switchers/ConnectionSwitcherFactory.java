/*
 * Chooses the connection switcher for the cycle mode stored in ConnectionPreferences and returns
 * it without calling init, so the caller must run init before next.
 */
package com.sdk.common.services.aria.switchers;

import android.content.Context;

import com.torrovik.utils.logger.Logger;
import app.cashbox.exception.TransportException;
import error.codes.NetworkErrorCode;
import com.sdk.common.utils.database.preferences.connecton.ConnectionPreferences;
import com.sdk.common.utils.database.room.bankparameters.entities.CycleMode;

public class ConnectionSwitcherFactory implements SwitcherFactory {
    private static final String logTag = "ConnectionSwitcherFactory";

    @Override
    public ConnectionSwitcher createSwitcher(Context context) throws TransportException {
        CycleMode mode = ConnectionPreferences.getInstance().loadConnectionRule(context);
        Logger.instance().d(logTag, "return " + mode + " switcher");
        switch (mode) {
            case PRIMARY_ONLY:
                return new PrimaryOnlySwitcher();
            case CYCLE_PRIMARY:
                return new CyclePrimarySwitcher();
            case CYCLE_SUCCESS:
                return new PreferredSwitcher();
            // Any mode without a switcher here is reported as UNKNOWN_CONNECTION_RULE rather than
            // falling back to a default switcher.
            default:
                throw new TransportException(NetworkErrorCode.UNKNOWN_CONNECTION_RULE);
        }
    }
}
