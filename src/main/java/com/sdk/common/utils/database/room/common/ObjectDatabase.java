/*
 * Declares the Room database at schema version 9, holding five entity tables and exposing four
 * DAOs. Most upgrade steps are generated auto-migrations built from the exported schemas. The step
 * from 5 to 6 has no auto-migration and relies on MIGRATION_5_6 being added when the database is
 * built.
 */
package com.sdk.common.utils.database.room.common;

import androidx.room.AutoMigration;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sdk.common.entities.CurrencyTotals;
import com.sdk.common.utils.database.room.bankparameters.ConnectionParametersDao;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;
import com.sdk.common.utils.database.room.flow.FlowDao;
import com.sdk.common.utils.database.room.logtrx.LogSaveDataDao;
import com.sdk.common.utils.database.room.stoplist.StopList;
import com.sdk.common.utils.database.room.stoplist.StopListDao;

import device.protocol.FlowEntity;
import app.cardterminal.data.LogSaveData;

@Database(entities = {
        LogSaveData.class,
        FlowEntity.class,
        StopList.class,
        CurrencyTotals.class,
        ConnectionParameters.class
}, version = 9, exportSchema = true, autoMigrations = {
    @AutoMigration (from = 3, to = 4),
        @AutoMigration(from = 4, to = 5),
        @AutoMigration (from = 6, to = 7),
        @AutoMigration(from = 7, to = 8),
        @AutoMigration(from = 8, to = 9)
})
public abstract class ObjectDatabase extends RoomDatabase {
    public abstract LogSaveDataDao logTrxDao();
    public abstract FlowDao flowDao();
    public abstract StopListDao stopListDao();
    public abstract ConnectionParametersDao connectionParametersDao();

    // The flow table is rebuilt by copy and rename because columns change name (isMain to main,
    // flowJson to flow_json) and a cmd_id column is added.
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "CREATE TABLE flow_new (" +
                            "id TEXT NOT NULL, " +
                            "hash TEXT, " +
                            "main INTEGER, " +
                            "cmd_id TEXT, " +
                            "flow_json TEXT, " +
                            "PRIMARY KEY(id))"
            );
            // Maps the old column names onto the new ones. cmd_id is not copied, so it is NULL in
            // every migrated row.
            database.execSQL(
                    "INSERT INTO flow_new (id, hash, main, flow_json) " +
                            "SELECT id, hash, isMain, flowJson FROM flow"
            );
            // The old table is dropped only after its rows are copied, so no data is lost. The
            // rename then restores the original table name.
            database.execSQL("DROP TABLE flow");

            database.execSQL("ALTER TABLE flow_new RENAME TO flow");
        }
    };
}
