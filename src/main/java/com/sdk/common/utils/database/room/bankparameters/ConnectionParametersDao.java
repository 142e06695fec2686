/*
 * Room data access for stored connection parameters. Besides plain queries, the default methods
 * add and removeConnection keep the main_connection flag on a single row: add moves or assigns the
 * flag before inserting, and removeConnection hands it to the newest remaining row by timestamp.
 */
package com.sdk.common.utils.database.room.bankparameters;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

import java.util.List;

@Dao
public interface ConnectionParametersDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ConnectionParameters connection);

    /**
     * If the new connection is flagged main, every row is unflagged first; otherwise it becomes
     * main when no main exists or when it replaces the current main row by id. Example: in an
     * empty table a non-main connection X is added, getMainConnectionId returns null, so X is
     * stored as main.
     */
    default void add(ConnectionParameters connection) {
        if (connection.isMainConnection()) {
            clearMainConnection();
        } else {
            String currentMainId = getMainConnectionId();
            if (currentMainId == null || currentMainId.equals(connection.getId())) {
                connection.setMainConnection(true);
            }
        }
        // REPLACE overwrites a row that conflicts on a key instead of failing.
        insert(connection);
    }

    @Query("SELECT * FROM connection_parameters ORDER BY timestamp")
    LiveData<List<ConnectionParameters>> getAllLiveData();

    @Query("SELECT * FROM connection_parameters ORDER BY timestamp")
    List<ConnectionParameters> getAll();

    @Query("SELECT id FROM connection_parameters ORDER BY timestamp DESC LIMIT 1")
    String getLatestId();

    @Query("SELECT * FROM connection_parameters WHERE id = :id")
    LiveData<ConnectionParameters> getLiveById(String id);

    @Query("SELECT name FROM connection_parameters")
    List<String> getAllNames();

    @Query("DELETE FROM connection_parameters WHERE id = :id")
    void deleteById(String id);

    default void removeConnection(String id, boolean wasMainConnection) {
        deleteById(id);

        if (wasMainConnection) {
            // If the table is now empty, latestId is null and the update matches no row.
            String latestId = getLatestId();
            setMainConnection(latestId);
        }
    }

    @Query("DELETE FROM connection_parameters")
    void clear();

    @Query("SELECT * FROM connection_parameters WHERE main_connection = 1 LIMIT 1")
    ConnectionParameters getMainConnection();

    @Query("SELECT id FROM connection_parameters WHERE main_connection = 1 LIMIT 1")
    String getMainConnectionId();

    @Query("UPDATE connection_parameters SET main_connection = 0")
    void clearMainConnection();

    @Query("UPDATE connection_parameters SET main_connection = 1 WHERE id = :id")
    void setMainConnection(String id);
}
