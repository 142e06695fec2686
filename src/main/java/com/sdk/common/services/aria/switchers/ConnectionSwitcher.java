/*
 * Contract for offering connection parameters in turn: init prepares the candidates, add appends
 * one, and next returns the following candidate or throws when none remain.
 */
package com.sdk.common.services.aria.switchers;

import android.content.Context;

import com.torrovik.common.CommonException;
import app.cashbox.exception.TransportException;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

public interface ConnectionSwitcher {
    void init(Context context) throws TransportException;

    ConnectionParameters next() throws CommonException;

    void add(ConnectionParameters connectionParameters);
}
