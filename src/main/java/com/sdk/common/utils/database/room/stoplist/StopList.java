/*
 * Holds one row of the stop_lists table: rowid is filled in by the database, and the TYPE and HASH
 * columns are indexed for the lookups and deletes in StopListDao.
 */
package com.sdk.common.utils.database.room.stoplist;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Neither index is unique, so several rows may share a TYPE, or a TYPE and HASH pair; the only
 * column that must be unique is rowid.
 */
@Entity(
        tableName = "stop_lists",
        indices = {
                @Index("TYPE"),
                @Index(value = {"TYPE", "HASH"}),
        }
)
public class StopList {

    // Stays 0 on a freshly built object; inserting with 0 makes the database assign the next
    // rowid, and the assigned number is only seen on rows read back.
    @ColumnInfo(name = "rowid")
    @PrimaryKey(autoGenerate = true)
    private int rowId;

    @ColumnInfo(name = "SUPPLIER")
    private String supplier;

    @ColumnInfo(name = "SERVER_LAST_UPDATE")
    private long serverLastUpdate;

    @ColumnInfo(name = "LOCAL_LAST_UPDATE")
    private long localLastUpdate;

    @ColumnInfo(name = "TYPE")
    private String type;

    @ColumnInfo(name = "HASH")
    private String hash;

    // rowId is not a parameter, so an object built here is inserted as a new row unless setRowId
    // is called with an existing rowid first.
    public StopList(String supplier, long serverLastUpdate, long localLastUpdate, String type, String hash) {
        this.supplier = supplier;
        this.serverLastUpdate = serverLastUpdate;
        this.localLastUpdate = localLastUpdate;
        this.type = type;
        this.hash = hash;
    }

    public int getRowId() {
        return rowId;
    }

    public String getSupplier() {
        return supplier;
    }

    public long getServerLastUpdate() {
        return serverLastUpdate;
    }

    public long getLocalLastUpdate() {
        return localLastUpdate;
    }

    public String getType() {
        return type;
    }

    public String getHash() {
        return hash;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public void setServerLastUpdate(long serverLastUpdate) {
        this.serverLastUpdate = serverLastUpdate;
    }

    public void setLocalLastUpdate(long localLastUpdate) {
        this.localLastUpdate = localLastUpdate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
