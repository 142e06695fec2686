/*
 * Offers only the first sorted entry, a main connection when one exists; once its types are used
 * up, next throws.
 */
package com.sdk.common.services.aria.switchers;

import android.content.Context;

import app.cashbox.exception.TransportException;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

import java.util.List;

public class PrimaryOnlySwitcher extends BaseConnectionSwitcher {
    private static final String logTag = "PrimaryOnlySwitcher";

    @Override
    public void init(Context context) throws TransportException {
        List<ConnectionParameters> connectionParametersList = loadConnections();
        // loadConnections either throws or returns at least one entry, so index 0 exists.
        add(connectionParametersList.get(0));
    }
}
