/*
 * Declares the Room queries on stop_lists: a bulk insert that replaces clashing rows, deletes by
 * type, by hash or of every row, reads of all rows or by supplier, a single-row lookup by exact
 * type and hash or by type and hash prefix, and the largest stored update times. StopListDaoImpl
 * carries out each of these against the database.
 */
package com.sdk.common.utils.database.room.stoplist;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StopListDao {
    /**
     * REPLACE can only fire on a clashing rowid, because the table's indices are not unique; an
     * object whose rowId is 0 always becomes a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<StopList> stopListDatabaseObjects);
    @Query("DELETE FROM stop_lists WHERE TYPE = :type")
    void deleteByType(String type);
    @Query("DELETE FROM stop_lists WHERE HASH = :hash")
    void deleteByHash(String hash);

    @Query("DELETE FROM stop_lists")
    void deleteAll();
    @Query("SELECT * FROM stop_lists")
    List<StopList> getAll();
    @Query("SELECT * FROM stop_lists WHERE SUPPLIER = :supplier")
    List<StopList> getBySupplier(String supplier);
    /**
     * Returns null when nothing matches, and just one row when the pair is stored more than once.
     */
    @Query("SELECT * FROM stop_lists WHERE TYPE = :type AND HASH = :encryptedData")
    StopList getByTypeAndHash(String type, String encryptedData);
    /**
     * Matches a stored HASH equal to the first 1 to 19 characters of data; e.g. data "abcdef"
     * matches HASH "a", "abc" or "abcdef", while a HASH longer than 19 characters can never match.
     */
    @Query(
            "SELECT * \n" +
                    "FROM stop_lists \n" +
                    "WHERE TYPE = :type AND (\n" +
                    "  HASH = substr(:data, 1, 1) OR \n" +
                    "  HASH = substr(:data, 1, 2) OR\n" +
                    "  HASH = substr(:data, 1, 3) OR\n" +
                    "  HASH = substr(:data, 1, 4) OR\n" +
                    "  HASH = substr(:data, 1, 5) OR\n" +
                    "  HASH = substr(:data, 1, 6) OR\n" +
                    "  HASH = substr(:data, 1, 7) OR\n" +
                    "  HASH = substr(:data, 1, 8) OR\n" +
                    "  HASH = substr(:data, 1, 9) OR\n" +
                    "  HASH = substr(:data, 1, 10) OR\n" +
                    "  HASH = substr(:data, 1, 11) OR\n" +
                    "  HASH = substr(:data, 1, 12) OR\n" +
                    "  HASH = substr(:data, 1, 13) OR\n" +
                    "  HASH = substr(:data, 1, 14) OR\n" +
                    "  HASH = substr(:data, 1, 15) OR\n" +
                    "  HASH = substr(:data, 1, 16) OR\n" +
                    "  HASH = substr(:data, 1, 17) OR\n" +
                    "  HASH = substr(:data, 1, 18) OR\n" +
                    "  HASH = substr(:data, 1, 19)\n" +
                    ")"
    )
    StopList findByTypeAndHashPrefix(String type, String data);
    /**
     * The maximum comes back as text, or as null on an empty table, since max() over no rows
     * yields NULL.
     */
    @Query("SELECT max(LOCAL_LAST_UPDATE) FROM stop_lists")
    String getMaxLocalLastUpdate();
    @Query("SELECT max(SERVER_LAST_UPDATE) FROM stop_lists")
    String getMaxServerLastUpdate();
}
