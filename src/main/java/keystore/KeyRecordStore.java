/*
 * Stores and reads master-key and working-key index records in the key database, one row per
 * logical slot. Each save first looks the slot up, which opens and closes its own readable handle.
 * It then takes a writable handle and updates the matching row, or inserts a new one if there is
 * none. Every public method fetches its own handle from the shared helper and closes it before
 * returning. Read methods return null on SQLiteException, after logging it and closing the handle.
 */
package keystore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvovan.common.Logger2;

import keymodel.KeyIndexRecord;
import keymodel.WorkingKey;

import java.util.ArrayList;
import java.util.List;

public class KeyRecordStore {

    private static final String TAG = "DBUtils";

    /**
     * The single helper is shared by every method. Each method asks it for a fresh handle per
     * call, and close() releases the helper's database.
     */
    private KeyDbHelper dbHelper;

    public KeyRecordStore() {
        this.dbHelper = new KeyDbHelper();
    }

    public void close() {
        dbHelper.closeDatabase();
    }

    /**
     * An upsert keyed on mkeyIndex. For example, a record with mkeyIndex 3 updates the row whose
     * mkeyIndex is 3 if findMasterKey finds one, and otherwise inserts it. A lookup failure also
     * returns null, so that case also leads to an insert.
     */
    public void saveMasterKey(KeyIndexRecord masterKey) {
        boolean isExist;
        if (findMasterKey(masterKey.getMkeyIndex()) == null) {
            isExist = false;
        } else {
            isExist = true;
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("mkeyIndex", masterKey.getMkeyIndex());
        cv.put("mkeyRealIndex", masterKey.getMkeyRealIndex());
        cv.put("takRealIndex", masterKey.getTakRealIndex());
        cv.put("tpkRealIndex", masterKey.getTpkRealIndex());
        cv.put("tdkRealIndex", masterKey.getTdkRealIndex());
        cv.put("tekRealIndex", masterKey.getTekRealIndex());
        cv.put("isTmsKey", masterKey.getIsTmsKey());
        // The int is bound as text, so 3 becomes "3". The column's INTEGER affinity makes SQLite
        // compare it as a number.
        if (isExist) {
            db.update("mkey", cv,
                    "mkeyIndex=?",
                    new String[]{masterKey.getMkeyIndex() + ""});
        } else {
            db.insert("mkey", null, cv);
        }
        // The handle is closed after each write, so the next call must fetch a new one from the
        // helper.
        db.close();
    }

    /**
     * The same find-then-update-or-insert upsert, keyed on wkeyIndex.
     */
    public void saveWorkingKey(WorkingKey workingKey) {
        boolean isExist;
        if (findWorkingKey(workingKey.getWkeyIndex()) == null) {
            isExist = false;
        } else {
            isExist = true;
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("wkeyIndex", workingKey.getWkeyIndex());
        cv.put("wkeyRealIndex", workingKey.getWkeyRealIndex());
        if (isExist) {
            // SQLite column names are case-insensitive, so "wKeyIndex" matches the wkeyIndex
            // column.
            db.update("wkey", cv, "wKeyIndex=?",
                    new String[]{workingKey.getWkeyIndex() + ""});
        } else {
            db.insert("wkey", null, cv);
        }
        db.close();
    }

    /**
     * Returns null both when no row matches and when the query throws SQLiteException, so callers
     * cannot tell the two apart.
     */
    public KeyIndexRecord findMasterKey(int masterKeyIndex) {
        KeyIndexRecord masterKey = null;
        SQLiteDatabase db = dbHelper.getReadableDb();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM mkey WHERE mkeyIndex=?", new String[]{masterKeyIndex + ""});
            // Only the first matching row is read. If duplicate slot rows exist, the rest are
            // ignored.
            if (cursor.moveToFirst()) {
                int mkeyRealIndexColumn = cursor.getColumnIndex("mkeyRealIndex");
                int realIndex = cursor.getInt(mkeyRealIndexColumn);
                int takRealIndexColumn = cursor.getColumnIndex("takRealIndex");
                int takRealIndex = cursor.getInt(takRealIndexColumn);
                int tpkRealIndexColumn = cursor.getColumnIndex("tpkRealIndex");
                int tpkRealIndex = cursor.getInt(tpkRealIndexColumn);
                int tdkRealIndexColumn = cursor.getColumnIndex("tdkRealIndex");
                int tdkRealIndex = cursor.getInt(tdkRealIndexColumn);
                int tekRealIndexColumn = cursor.getColumnIndex("tekRealIndex");
                int tekRealIndex = cursor.getInt(tekRealIndexColumn);
                int isTmsKeyColumn = cursor.getColumnIndex("isTmsKey");
                int isTmsKey = cursor.getInt(isTmsKeyColumn);
                masterKey = new KeyIndexRecord();
                // The slot index comes from the argument rather than the row, since the query
                // already matched on it.
                masterKey.setMkeyIndex(masterKeyIndex);
                masterKey.setMkeyRealIndex(realIndex);
                masterKey.setTakRealIndex(takRealIndex);
                masterKey.setTpkRealIndex(tpkRealIndex);
                masterKey.setTdkRealIndex(tdkRealIndex);
                masterKey.setTekRealIndex(tekRealIndex);
                masterKey.setIsTmsKey(isTmsKey);
            }
            cursor.close();
            db.close();
        } catch (SQLiteException sqlEx) {
            Logger2.error("SQLiteException");
            db.close();
            return null;
        }

        return masterKey;
    }

    /**
     * Returns an empty list when the table has no rows, and null only on SQLiteException.
     */
    public List<KeyIndexRecord> listMasterKeys() {
        List<KeyIndexRecord> masterKeys = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM mkey", null);

            // A fresh cursor sits before the first row, so moveToNext visits every row, starting
            // with the first.
            while (cursor.moveToNext()) {
                int mkeyIndexColumn = cursor.getColumnIndex("mkeyIndex");
                int masterKeyIndex = cursor.getInt(mkeyIndexColumn);
                int mkeyRealIndexColumn = cursor.getColumnIndex("mkeyRealIndex");
                int realIndex = cursor.getInt(mkeyRealIndexColumn);
                int takRealIndexColumn = cursor.getColumnIndex("takRealIndex");
                int takRealIndex = cursor.getInt(takRealIndexColumn);
                int tpkRealIndexColumn = cursor.getColumnIndex("tpkRealIndex");
                int tpkRealIndex = cursor.getInt(tpkRealIndexColumn);
                int tdkRealIndexColumn = cursor.getColumnIndex("tdkRealIndex");
                int tdkRealIndex = cursor.getInt(tdkRealIndexColumn);
                int tekRealIndexColumn = cursor.getColumnIndex("tekRealIndex");
                int tekRealIndex = cursor.getInt(tekRealIndexColumn);
                int isTmsKeyColumn = cursor.getColumnIndex("isTmsKey");
                int isTmsKey = cursor.getInt(isTmsKeyColumn);
                KeyIndexRecord masterKey = new KeyIndexRecord();
                masterKey.setMkeyIndex(masterKeyIndex);
                masterKey.setMkeyRealIndex(realIndex);
                masterKey.setTakRealIndex(takRealIndex);
                masterKey.setTpkRealIndex(tpkRealIndex);
                masterKey.setTdkRealIndex(tdkRealIndex);
                masterKey.setTekRealIndex(tekRealIndex);
                masterKey.setIsTmsKey(isTmsKey);
                masterKeys.add(masterKey);
            }

            cursor.close();
            db.close();
        } catch (SQLiteException sqlEx) {
            Logger2.error("SQLiteException");
            db.close();
            return null;
        }
        return masterKeys;
    }

    /**
     * Returns a WorkingKey with only its slot and real index set. It returns null when there is no
     * row or when the query fails.
     */
    public WorkingKey findWorkingKey(int workingKeyIndex) {
        WorkingKey workingKey = null;
        SQLiteDatabase db = dbHelper.getReadableDb();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM wkey WHERE wkeyIndex=?", new String[]{workingKeyIndex + ""});
            if (cursor.moveToFirst()) {
                int wkeyRealIndexColumn = cursor.getColumnIndex("wkeyRealIndex");
                int realWorkingKeyIndex = cursor.getInt(wkeyRealIndexColumn);
                workingKey = new WorkingKey();
                workingKey.setWkeyIndex(workingKeyIndex);
                workingKey.setWkeyRealIndex(realWorkingKeyIndex);
            }
            cursor.close();
            db.close();
        } catch (SQLiteException sqlEx) {
            Logger2.error("SQLiteException");
            db.close();
            return null;
        }

        return workingKey;
    }

    /**
     * Returns the number of rows removed, which is 0 when the slot is absent. Working-key rows are
     * not touched.
     */
    public int deleteMasterKey(int masterKeyIndex) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        int count = db.delete("mkey",
                "mkeyIndex=?", new String[]{masterKeyIndex + ""});
        db.close();
        return count;
    }

    /**
     * Empties both tables but keeps them. DELETE does not reset the AUTOINCREMENT counters, so new
     * pid values keep growing.
     */
    public void clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String sql = "DELETE FROM mkey";
        db.execSQL(sql);
        sql = "DELETE FROM wkey";
        db.execSQL(sql);
        db.close();
    }

}
