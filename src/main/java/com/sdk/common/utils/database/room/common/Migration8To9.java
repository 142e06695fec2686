/*
 * Upgrades to version 9 by adding the connection_parameters table, keyed by its text id, if it is
 * not already present.
 */
package com.sdk.common.utils.database.room.common;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration8To9 extends Migration {
    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        // The concatenated columns must keep the names, types and NOT NULL flags that
        // onValidateSchema expects for connection_parameters, or an upgraded database fails
        // validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `connection_parameters` (`id` TEXT NOT NULL," +
                " `name` TEXT," +
                " `address_type` TEXT," +
                " `protocol` TEXT," +
                " `connection_type` TEXT," +
                " `address` TEXT," +
                " `port` TEXT," +
                " `timestamp` INTEGER NOT NULL," +
                " `main_connection` INTEGER NOT NULL," +
                " PRIMARY KEY(`id`))");
    }
}
