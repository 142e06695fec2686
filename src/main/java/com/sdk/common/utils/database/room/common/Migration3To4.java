/*
 * Moves the database from version 3 to 4 without running any SQL, so the schema stays the same
 * across that step.
 */
package com.sdk.common.utils.database.room.common;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration3To4 extends Migration {

    public Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
    }

}
