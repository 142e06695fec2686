/*
 * Hands out ConnectionParameters one at a time from a FIFO queue that subclasses fill in init,
 * mostly from loadConnections. For an entry whose connection type has several variants, next
 * returns copies carrying each type the terminal offers before it takes the following entry. When
 * the queue is empty, next throws TransportException. currentConnection and currentConnectType
 * carry the position between next calls.
 */
package com.sdk.common.services.aria.switchers;

import com.torrovik.common.CommonException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.utils.database.room.bankparameters.ConnectionParametersDao;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;
import app.cashbox.exception.TransportException;
import error.codes.NetworkErrorCode;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

public abstract class BaseConnectionSwitcher implements ConnectionSwitcher {
    private static final String logTag = "BaseConnectionSwitcher";

    /**
     * Some subclasses replace this queue in init, which drops anything added earlier.
     */
    protected Queue<ConnectionParameters> connectionQueue;
    /**
     * Entry most recently taken from the queue; null before the first next and after the queue
     * runs dry.
     */
    private ConnectionParameters currentConnection;
    /**
     * Type last given out for currentConnection; reset to null whenever a new entry is polled.
     */
    private ConnectionType currentConnectType;

    public BaseConnectionSwitcher() {
        connectionQueue = new ArrayDeque<>();
        currentConnection = null;
        currentConnectType = null;
    }

    // Copies the given parameters with the next connection type offered by the terminal.
    private ConnectionParameters createNextConnection(ConnectionParameters connectionParameters) {
        ConnectionType nextConnectionType;
        // currentConnectType is null for an entry just taken from the queue: an entry of several
        // variants starts with the first type the terminal offers, any other keeps its own type.
        // After that the step continues from the last type returned.
        if (currentConnectType == null) {
            nextConnectionType = currentConnection.getConnectionType().hasMultiVariants()
                    ? currentConnection.getConnectionType().getNextFromTerminal()
                    : currentConnection.getConnectionType();
        } else {
            nextConnectionType = currentConnectType.getNextFromTerminal();
        }
        this.currentConnectType = nextConnectionType;
        ConnectionParameters nextConnection = new ConnectionParameters(connectionParameters);
        nextConnection.setConnectionType(currentConnectType);
        return nextConnection;
    }

    @Override
    public ConnectionParameters next() throws CommonException {
        // Stays on the current entry while it has several variants and the terminal offers a type
        // after the one last given out. currentConnectType is non-null here because each next that
        // set currentConnection also ran createNextConnection.
        if (currentConnection != null
                && currentConnection.getConnectionType().hasMultiVariants()
                && currentConnectType.hasNextFromTerminal()) {
            return createNextConnection(currentConnection);
        }
        // Once poll returns null, currentConnection stays null and every later call throws until
        // add supplies a new entry.
        currentConnection = connectionQueue.poll();
        currentConnectType = null;
        if (currentConnection != null) {
            Logger.instance().d(
                    logTag,
                    "next nextConnection: "
                            + currentConnection.toString());
            return createNextConnection(currentConnection);
        } else {
            throw new TransportException(NetworkErrorCode.CANT_FIND_NEXT_CONNECTION);
        }
    }

    @Override
    public void add(ConnectionParameters connectionParameters) {
        // Appends to the tail, so an added entry is tried after all entries already queued.
        connectionQueue.add(connectionParameters);
    }

    protected List<ConnectionParameters> loadConnections() throws TransportException {
        // Read here, not at construction, so a switcher can exist before the database is open.
        final ConnectionParametersDao parametersRepository =
                DatabaseService.getInstance().getService().connectionParametersDao();
        List<ConnectionParameters> connectionParametersList =
                parametersRepository.getAll();
        // With an empty table and AppConfig initialized, one entry built from AppConfig's server
        // settings is stored and used, so later loads find it. Without AppConfig, loading fails.
        if (connectionParametersList.isEmpty()) {
            if (AppConfig.isInitialized()) {
                ConnectionParameters parametersMain = new ConnectionParameters(
                        "Aria 1",
                        AppConfig.getAddressType(),
                        AppConfig.getServerProtocol(),
                        AppConfig.getServerAddress(),
                        AppConfig.getServerPort()
                );
                parametersRepository.add(parametersMain);
                connectionParametersList.add(parametersMain);
            } else {
                throw new TransportException(NetworkErrorCode.CANT_FIND_NEXT_CONNECTION);
            }
        }
        // Main connections first, then by timestamp.
        Collections.sort(
                connectionParametersList,
                (ConnectionParameters o1, ConnectionParameters o2) -> {
                    if (o1.isMainConnection() && !o2.isMainConnection()) {
                        return -1;
                    } else if (!o1.isMainConnection() && o2.isMainConnection()) {
                        return 1;
                    } else {
                        // Ascending timestamps put older entries first; Collections.sort is
                        // stable, so entries with equal keys keep the order getAll returned.
                        return Long.compare(o1.getTimestamp(), o2.getTimestamp());
                    }
                }
        );
        Logger.instance().d(logTag, "All connections:");
        for (ConnectionParameters item : connectionParametersList) {
            Logger.instance().d(logTag, item.toString());
        }
        return connectionParametersList;
    }
}
