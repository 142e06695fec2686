/*
 * Rebuilds the flow table for version 7. It creates a new table, copies the rows, drops the old
 * table and renames the copy, because SQLite cannot change a column's constraints in place.
 */
package com.sdk.common.utils.database.room.common;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration6To7 extends Migration {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_flow` (`id` TEXT NOT NULL, `hash` TEXT NOT NULL, `main` INTEGER NOT NULL, `flow_json` TEXT, PRIMARY KEY(`id`))");
        // An old row with a null hash stops the copy with a constraint error, which fails the
        // whole migration.
        database.execSQL("INSERT INTO `_new_flow` (`main`,`id`,`flow_json`,`hash`) SELECT `main`,`id`,`flow_json`,`hash` FROM `flow`");
        database.execSQL("DROP TABLE `flow`");
        database.execSQL("ALTER TABLE `_new_flow` RENAME TO `flow`");
    }
}
