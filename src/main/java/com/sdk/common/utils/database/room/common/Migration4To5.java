/*
 * Upgrades to version 5 by creating the Totals table, keyed by the non-null text CURR column,
 * unless a table of that name already exists.
 */
package com.sdk.common.utils.database.room.common;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration4To5 extends Migration {

    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `Totals` (`CURR` TEXT NOT NULL, `COUNT` TEXT, `AMOUNT` TEXT, PRIMARY KEY(`CURR`))");
    }
}
