/*
 * Queues every stored connection in loadConnections order, except that the entry whose id matches
 * the last successful connection stored in ConnectionPreferences is moved to the front.
 */
package com.sdk.common.services.aria.switchers;

import android.content.Context;

import app.cashbox.exception.TransportException;
import com.sdk.common.utils.database.preferences.connecton.ConnectionPreferences;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

import java.util.ArrayDeque;
import java.util.List;

public class PreferredSwitcher extends BaseConnectionSwitcher {
    // Moves the last successful connection to the front of the list.
    private List<ConnectionParameters> getPreferredConnections(Context context)
            throws TransportException {
        List<ConnectionParameters> connectionParametersList = loadConnections();
        String preferredConnectionId =
                ConnectionPreferences.getInstance().getSuccessConnectionId(context);
        // With no stored id, or no entry carrying it, the sorted order is kept. For example, with
        // [A, B, C] and C's id stored, the list becomes [C, A, B].
        if (preferredConnectionId != null) {
            for (int index = 0; index < connectionParametersList.size(); index++) {
                ConnectionParameters parameters = connectionParametersList.get(index);
                if (preferredConnectionId.equals(parameters.getId())) {
                    connectionParametersList.remove(index);
                    connectionParametersList.add(0, parameters);
                    // Stopping after the move matters, because the list has just shifted under the
                    // loop index.
                    break;
                }
            }
        }
        return connectionParametersList;
    }

    @Override
    public void init(Context context) throws TransportException {
        connectionQueue = new ArrayDeque<>(getPreferredConnections(context));
    }
}
