/*
 * Implements the log_save_data access methods against a RoomDatabase, binding parameters by
 * position and mapping cursor rows by hand. Writes go through an EntityInsertionAdapter or a
 * reusable SharedSQLiteStatement, each wrapped in a transaction that is rolled back unless marked
 * successful. Reads take a pooled RoomSQLiteQuery, bind their arguments and run it through
 * DBUtil.query. They copy each row's rowId, trx_id, field_name and field_value into a new
 * LogSaveData, then close the cursor and return the query to its pool. The insertion adapter and
 * the two delete statements are built once in the constructor and shared by every call on this
 * instance.
 */
package com.sdk.common.utils.database.room.logtrx;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sdk.common.entities.CurrencyTotals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cardterminal.data.LogSaveData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogSaveDataDaoImpl implements LogSaveDataDao {
    // The database every call runs against; all statements and transactions below belong to it.
    private final RoomDatabase __db;

    // Holds the INSERT OR REPLACE statement and binds each LogSaveData to it; insert and insertAll
    // both go through it.
    private final EntityInsertionAdapter<LogSaveData> __insertionAdapterOfLogSaveData;

    // Reusable compiled delete statements: acquire hands one out and release must follow so the
    // next caller can reuse it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByFieldNameAndTrxId;

    public LogSaveDataDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLogSaveData = new EntityInsertionAdapter<LogSaveData>(__db) {
            @Override
            public String createQuery() {
                // A rowId of 0 is sent as NULL through nullif, so when rowId is the table's
                // integer primary key SQLite assigns a new one. A nonzero rowId that matches an
                // existing row makes OR REPLACE overwrite that row. For example, inserting a fresh
                // LogSaveData with rowId 0 twice gives two rows, while inserting one with rowId 7
                // twice leaves a single row.
                return "INSERT OR REPLACE INTO `log_save_data` (`rowId`,`trx_id`,`field_name`,`field_value`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogSaveData value) {
                // Positions 1 to 4 follow the column list in the query. A null string is bound as
                // SQL NULL, not passed to bindString.
                stmt.bindLong(1, value.getRowId());
                if (value.getTrxId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTrxId());
                }
                if (value.getFieldName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFieldName());
                }
                if (value.getFieldValue() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFieldValue());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM log_save_data";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByFieldNameAndTrxId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM log_save_data WHERE field_name = ? AND trx_id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final LogSaveData logSaveData) {
        // Room's guard that this blocking call is not made inside a suspending transaction; it
        // runs before any work starts.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLogSaveData.insert(logSaveData);
            // Reached only if the insert did not throw; without this call, endTransaction rolls
            // the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<LogSaveData> logSaveDataList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows go in one transaction, so an exception on any row rolls back the whole
            // list; an empty list commits nothing.
            __insertionAdapterOfLogSaveData.insert(logSaveDataList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts and released in finally after
        // the transaction ends, so it returns to its holder even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row of every transaction; nothing restores them once the transaction
            // commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteByFieldNameAndTrxId(final String name, final String trxId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFieldNameAndTrxId.acquire();
        int _argIndex = 1;
        // Parameters are bound before the transaction opens. A null argument binds NULL, and SQL
        // never treats field_name = NULL as true, so a null name or trxId deletes nothing.
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        if (trxId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, trxId);
        }
        __db.beginTransaction();
        try {
            // Deletes only the given field of the given transaction; the other rows with the same
            // trx_id stay. For example, name 'amount' with trxId 'T1' removes T1's amount row and
            // keeps its currency row.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByFieldNameAndTrxId.release(_stmt);
        }
    }

    @Override
    public List<LogSaveData> getAll() {
        final String _sql = "SELECT * FROM log_save_data";
        // Pooled query with zero argument slots; it must be released, which the finally block does
        // after closing the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // No cancellation signal is passed, so this query cannot be cancelled from here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column is looked up by name once, before the loop; a missing column throws here
            // rather than partway through the rows.
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            // The list is sized from the cursor's row count; an empty table yields an empty list,
            // never null.
            final List<LogSaveData> _result = new ArrayList<LogSaveData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogSaveData _item;
                _item = new LogSaveData();
                final long _tmpRowId;
                // rowId is read with getLong and has no null check. The three string columns below
                // map SQL NULL to a Java null instead.
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _item.setTrxId(_tmpTrxId);
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _item.setFieldName(_tmpFieldName);
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _item.setFieldValue(_tmpFieldValue);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on success and on any exception thrown while mapping, so neither the cursor nor
            // the pooled query is left open.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LogSaveData findByFieldName(final String name) {
        final String _sql = "SELECT * FROM log_save_data WHERE field_name = ?";
        // One argument slot, filled at position 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name is bound as NULL, and field_name = NULL never matches, so the method then
        // returns null.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            final LogSaveData _result;
            // Only the first row is mapped, and any other rows with the same field name are
            // ignored. Without ORDER BY, which row comes first is not fixed.
            if (_cursor.moveToFirst()) {
                _result = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _result.setRowId(_tmpRowId);
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _result.setTrxId(_tmpTrxId);
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _result.setFieldName(_tmpFieldName);
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _result.setFieldValue(_tmpFieldValue);
            } else {
                // No matching row gives null, so callers must check the result before using it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<LogSaveData> findAllByFieldName(final String name) {
        final String _sql = "SELECT * FROM log_save_data WHERE field_name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            // Collects every row with this field name across all transactions. For example, name
            // 'currency' returns one row for each stored currency field.
            final List<LogSaveData> _result = new ArrayList<LogSaveData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogSaveData _item;
                _item = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _item.setTrxId(_tmpTrxId);
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _item.setFieldName(_tmpFieldName);
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _item.setFieldValue(_tmpFieldValue);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CurrencyTotals> getCurrencyAmountSummary() {
        // Pairs each transaction's 'currency' row with its 'amount' row through trx_id, then
        // groups the pairs by currency value. Example: T1 (EUR, 10), T2 (EUR, 5.5) and T3 (USD, 3)
        // give (EUR, 15.5, 2) and (USD, 3, 1). A transaction that lacks either field is left out,
        // and one with two amount rows adds two pairs.
        final String _sql = "SELECT lsd1.field_value CURR, sum(lsd2.field_value) AMOUNT, COUNT(*) COUNT FROM (SELECT * FROM  log_save_data lsd WHERE lsd.field_name='currency') lsd1 JOIN(SELECT * FROM  log_save_data lsd WHERE lsd.field_name='amount') lsd2 \n" + "ON lsd1.trx_id = lsd2.trx_id \n" + "GROUP BY lsd1.field_value";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<CurrencyTotals> _result = new ArrayList<CurrencyTotals>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CurrencyTotals _item;
                final String _tmpCurrencyCode;
                // Columns are read by position: 0 is CURR, 1 is AMOUNT and 2 is COUNT. Each is
                // read as a string, so a numeric SUM such as 15.5 arrives as text.
                if (_cursor.isNull(0)) {
                    _tmpCurrencyCode = null;
                } else {
                    _tmpCurrencyCode = _cursor.getString(0);
                }
                final String _tmpTotalAmount;
                if (_cursor.isNull(1)) {
                    _tmpTotalAmount = null;
                } else {
                    _tmpTotalAmount = _cursor.getString(1);
                }
                final String _tmpTransactionCount;
                if (_cursor.isNull(2)) {
                    _tmpTransactionCount = null;
                } else {
                    _tmpTransactionCount = _cursor.getString(2);
                }
                // CurrencyTotals takes currency, then count, then amount, which is why column 2 is
                // passed before column 1.
                _item = new CurrencyTotals(_tmpCurrencyCode, _tmpTransactionCount, _tmpTotalAmount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countTransactionGroups() {
        // Sums the per-currency pair counts of the summary query, so the result is the total
        // number of currency/amount pairs, not the number of currencies. With the T1 to T3 example
        // it returns 2 + 1 = 3.
        final String _sql = "SELECT sum(lsd3.COUNT) FROM (SELECT count(*) COUNT from (select * from  log_save_data lsd where lsd.field_name='currency') lsd1 \n" + "join \n" + " (select * from  log_save_data lsd where lsd.field_name='amount') lsd2 \n" + "on lsd1.trx_id = lsd2.trx_id \n" + "group by lsd1.field_value) lsd3";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // An aggregate with no GROUP BY returns one row even on an empty table, and there SUM
            // yields NULL. The 0 branch covers a cursor with no row at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LogSaveData findByFieldNameAndTrxId(final String name, final String trxId) {
        final String _sql = "SELECT * FROM log_save_data WHERE field_name = ? AND trx_id = ?";
        // Two argument slots: position 1 holds the field name and position 2 the transaction id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        _argIndex = 2;
        if (trxId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, trxId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            final LogSaveData _result;
            // Picks one field of one transaction. If that transaction stored the same field name
            // more than once, only the first row found is returned.
            if (_cursor.moveToFirst()) {
                _result = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _result.setRowId(_tmpRowId);
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _result.setTrxId(_tmpTrxId);
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _result.setFieldName(_tmpFieldName);
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _result.setFieldValue(_tmpFieldValue);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LogSaveData findByFieldNameAndValue(final String name, final String value) {
        // Finds a row by the value stored under a given field; the returned row's trx_id then
        // names the transaction that holds that value. Only the first match is returned, or null
        // if there is none.
        final String _sql = "SELECT * FROM log_save_data WHERE field_name = ? AND field_value = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        _argIndex = 2;
        // A null value binds NULL, and field_value = NULL never matches, so the result is null.
        if (value == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, value);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            final LogSaveData _result;
            if (_cursor.moveToFirst()) {
                _result = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _result.setRowId(_tmpRowId);
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _result.setTrxId(_tmpTrxId);
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _result.setFieldName(_tmpFieldName);
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _result.setFieldValue(_tmpFieldValue);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<LogSaveData> findAllByTrxId(final String trxId) {
        // Returns all field rows of one transaction, which together make up its record. An unknown
        // or null trxId gives an empty list.
        final String _sql = "SELECT * FROM log_save_data WHERE trx_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (trxId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, trxId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            final List<LogSaveData> _result = new ArrayList<LogSaveData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogSaveData _item;
                _item = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _item.setTrxId(_tmpTrxId);
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _item.setFieldName(_tmpFieldName);
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _item.setFieldValue(_tmpFieldValue);
                // Rows are added in cursor order, which is not fixed because the query has no
                // ORDER BY.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns an empty list, so no auto-migration specification classes are supplied for this DAO.
    public static List<Class<?>> getAutoMigrationSpecs() {
        return Collections.emptyList();
    }
}
