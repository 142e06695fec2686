/*
 * Rebuilds the flow table for version 8. Through the same create, copy, drop and rename sequence,
 * hash becomes nullable and a cmd_id column is added.
 */
package com.sdk.common.utils.database.room.common;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration7To8 extends Migration {

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_flow` (`id` TEXT NOT NULL, `hash` TEXT, `main` INTEGER NOT NULL, `cmd_id` TEXT, `flow_json` TEXT, PRIMARY KEY(`id`))");
        // cmd_id is left out of the copied column list, so every existing row gets null there.
        database.execSQL("INSERT INTO `_new_flow` (`main`,`id`,`flow_json`,`hash`) SELECT `main`,`id`,`flow_json`,`hash` FROM `flow`");
        database.execSQL("DROP TABLE `flow`");
        database.execSQL("ALTER TABLE `_new_flow` RENAME TO `flow`");
    }
}
