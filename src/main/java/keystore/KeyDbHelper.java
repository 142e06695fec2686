/*
 * Defines the schema of the key-index database: a master-key table holding a slot index with one
 * real index for each related key kind and a TMS flag, and a working-key table mapping a slot
 * index to a real index. The upgrade path adds the TEK column to databases created at schema 1.
 */
package keystore;

import android.database.sqlite.SQLiteDatabase;

public class KeyDbHelper extends DbHelperBase {
    public KeyDbHelper() {
        // Schema version 2 goes to the base class. It must stay in step with onUpgrade, where only
        // an old version of 1 gets a migration step.
        super("/private/config", "keystore.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither index column is unique. Lookups by mkeyIndex rely on the store updating an
        // existing slot rather than inserting a second row.
        String mkeySql = "CREATE TABLE IF NOT EXISTS " + "mkey" +
                "(pid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "mkeyIndex INTEGER NOT NULL," +
                "mkeyRealIndex INTEGER NOT NULL," +
                "isTmsKey INTEGER DEFAULT 0," +
                "takRealIndex INTEGER DEFAULT 0," +
                "tpkRealIndex INTEGER DEFAULT 0," +
                "tdkRealIndex INTEGER DEFAULT 0," +
                "tekRealIndex INTEGER DEFAULT 0)";
        db.execSQL(mkeySql);
        String wKeySql = "CREATE TABLE IF NOT EXISTS " + "wkey" +
                "(pid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "wkeyIndex INTEGER NOT NULL," +
                "wkeyRealIndex INTEGER NOT NULL)";
        db.execSQL(wKeySql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // Any old version other than 1 gets no column change, but its version is still stamped
            // to newVersion below.
            switch (oldVersion) {
                case 1:
                    // Version 1 tables lack the TEK column
                    db.execSQL("ALTER TABLE " + "mkey" + " ADD COLUMN tekRealIndex " + "INTEGER DEFAULT 0");
                    break;
                default:
                    break;
            }
            db.setVersion(newVersion);
        }
    }
}
