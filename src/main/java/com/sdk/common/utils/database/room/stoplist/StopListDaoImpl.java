/*
 * Room implementation of StopListDao over one RoomDatabase: writes go through an insertion adapter
 * and three reusable delete statements built in the constructor, and reads build a pooled
 * RoomSQLiteQuery, bind its arguments and map each cursor row to a StopList. Every method first
 * asserts that it is not called inside a suspending transaction. Each write runs in its own
 * transaction and commits only after setTransactionSuccessful, so an exception rolls it back.
 * Statements and cursors are released or closed in finally blocks, so the shared statements and
 * pooled queries are handed back even when a call throws.
 */
package com.sdk.common.utils.database.room.stoplist;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StopListDaoImpl implements StopListDao {
  // The database every statement here runs against; shared by the insertion adapter and the three
  // delete statements.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StopList> __insertionAdapterOfStopList;

  // Each SharedSQLiteStatement compiles its SQL once and hands it out through acquire; every
  // acquire must be matched by a release so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByHash;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StopListDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStopList = new EntityInsertionAdapter<StopList>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound rowId of 0 into NULL, so SQLite picks a new rowid; e.g. rowId 0
        // inserts a new row, while rowId 7 replaces row 7 if it exists.
        return "INSERT OR REPLACE INTO `stop_lists` (`rowid`,`SUPPLIER`,`SERVER_LAST_UPDATE`,`LOCAL_LAST_UPDATE`,`TYPE`,`HASH`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StopList value) {
        // Parameter positions must match the column list above: 1 rowid, 2 SUPPLIER, 3
        // SERVER_LAST_UPDATE, 4 LOCAL_LAST_UPDATE, 5 TYPE, 6 HASH.
        stmt.bindLong(1, value.getRowId());
        // String fields are bound as NULL when they are null; the long fields are primitives and
        // are always bound as numbers.
        if (value.getSupplier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSupplier());
        }
        stmt.bindLong(3, value.getServerLastUpdate());
        stmt.bindLong(4, value.getLocalLastUpdate());
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getHash() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash());
        }
      }
    };
    // The TYPE parameter is not bound here; deleteByType binds it on each call after acquiring the
    // statement.
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stop_lists WHERE TYPE = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByHash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stop_lists WHERE HASH = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stop_lists";
        return _query;
      }
    };
  }

  // Reports an empty list, so no dependent classes are declared for this DAO.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<StopList> stopListDatabaseObjects) {
    __db.assertNotSuspendingTransaction();
    // One transaction around the whole list makes the insert all-or-nothing: if any row throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the rows already written.
    __db.beginTransaction();
    try {
      // Inserts the rows one after another with the same compiled INSERT OR REPLACE; an empty list
      // writes nothing and still commits.
      __insertionAdapterOfStopList.insert(stopListDatabaseObjects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByType(final String type) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding; a null type binds NULL, and because TYPE =
    // NULL is never true in SQL, no row is deleted.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    int _argIndex = 1;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction comes before release so the statement is handed back only after the
      // transaction is closed, on success or on exception.
      __db.endTransaction();
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public void deleteByHash(final String hash) {
    __db.assertNotSuspendingTransaction();
    // Same flow as deleteByType; a null hash likewise deletes no rows.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByHash.acquire();
    int _argIndex = 1;
    if (hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, hash);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByHash.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No parameters to bind; the statement removes every row of the table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<StopList> getAll() {
    final String _sql = "SELECT * FROM stop_lists";
    // The second argument is the placeholder count, here 0; the query object comes from a pool and
    // goes back to it on release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor not to be copied, and null gives no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, and a missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfSupplier = CursorUtil.getColumnIndexOrThrow(_cursor, "SUPPLIER");
      final int _cursorIndexOfServerLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_LAST_UPDATE");
      final int _cursorIndexOfLocalLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_LAST_UPDATE");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "HASH");
      // The list is sized to the row count up front, so it does not grow while being filled.
      final List<StopList> _result = new ArrayList<StopList>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StopList _item;
        final String _tmpSupplier;
        // Nullable text columns are checked with isNull before getString; the two long columns are
        // read directly.
        if (_cursor.isNull(_cursorIndexOfSupplier)) {
          _tmpSupplier = null;
        } else {
          _tmpSupplier = _cursor.getString(_cursorIndexOfSupplier);
        }
        final long _tmpServerLastUpdate;
        _tmpServerLastUpdate = _cursor.getLong(_cursorIndexOfServerLastUpdate);
        final long _tmpLocalLastUpdate;
        _tmpLocalLastUpdate = _cursor.getLong(_cursorIndexOfLocalLastUpdate);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        // The constructor has no rowid parameter, so it is set right after; without it each
        // returned object would carry rowId 0, and inserting it again would add a duplicate row
        // instead of replacing the stored one.
        _item = new StopList(_tmpSupplier,_tmpServerLastUpdate,_tmpLocalLastUpdate,_tmpType,_tmpHash);
        _item.setRowId(_cursor.getInt(_cursorIndexOfRowId));
        _result.add(_item);
      }
      // An empty table gives an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StopList> getBySupplier(final String supplier) {
    final String _sql = "SELECT * FROM stop_lists WHERE SUPPLIER = ?";
    // One placeholder, for SUPPLIER; a null supplier binds NULL, matches no rows and gives an
    // empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (supplier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, supplier);
    }
    __db.assertNotSuspendingTransaction();
    // Row mapping below is identical to getAll.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfSupplier = CursorUtil.getColumnIndexOrThrow(_cursor, "SUPPLIER");
      final int _cursorIndexOfServerLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_LAST_UPDATE");
      final int _cursorIndexOfLocalLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_LAST_UPDATE");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "HASH");
      final List<StopList> _result = new ArrayList<StopList>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StopList _item;
        final String _tmpSupplier;
        if (_cursor.isNull(_cursorIndexOfSupplier)) {
          _tmpSupplier = null;
        } else {
          _tmpSupplier = _cursor.getString(_cursorIndexOfSupplier);
        }
        final long _tmpServerLastUpdate;
        _tmpServerLastUpdate = _cursor.getLong(_cursorIndexOfServerLastUpdate);
        final long _tmpLocalLastUpdate;
        _tmpLocalLastUpdate = _cursor.getLong(_cursorIndexOfLocalLastUpdate);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _item = new StopList(_tmpSupplier,_tmpServerLastUpdate,_tmpLocalLastUpdate,_tmpType,_tmpHash);
        _item.setRowId(_cursor.getInt(_cursorIndexOfRowId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StopList getByTypeAndHash(final String type, final String encryptedData) {
    final String _sql = "SELECT * FROM stop_lists WHERE TYPE = ? AND HASH = ?";
    // Two placeholders, bound in order: type first, then encryptedData; a null in either one
    // matches nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (encryptedData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, encryptedData);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfSupplier = CursorUtil.getColumnIndexOrThrow(_cursor, "SUPPLIER");
      final int _cursorIndexOfServerLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_LAST_UPDATE");
      final int _cursorIndexOfLocalLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_LAST_UPDATE");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "HASH");
      final StopList _result;
      // Only the first row is read; with no match the result is null, and with several matches
      // which one comes first is not fixed, since the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        final String _tmpSupplier;
        if (_cursor.isNull(_cursorIndexOfSupplier)) {
          _tmpSupplier = null;
        } else {
          _tmpSupplier = _cursor.getString(_cursorIndexOfSupplier);
        }
        final long _tmpServerLastUpdate;
        _tmpServerLastUpdate = _cursor.getLong(_cursorIndexOfServerLastUpdate);
        final long _tmpLocalLastUpdate;
        _tmpLocalLastUpdate = _cursor.getLong(_cursorIndexOfLocalLastUpdate);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _result = new StopList(_tmpSupplier,_tmpServerLastUpdate,_tmpLocalLastUpdate,_tmpType,_tmpHash);
        _result.setRowId(_cursor.getInt(_cursorIndexOfRowId));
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
  public StopList findByTypeAndHashPrefix(final String type, final String data) {
    final String _sql = "SELECT * \n"
            + "FROM stop_lists \n"
            + "WHERE TYPE = ? AND (\n"
            + "  HASH = substr(?, 1, 1) OR \n"
            + "  HASH = substr(?, 1, 2) OR\n"
            + "  HASH = substr(?, 1, 3) OR\n"
            + "  HASH = substr(?, 1, 4) OR\n"
            + "  HASH = substr(?, 1, 5) OR\n"
            + "  HASH = substr(?, 1, 6) OR\n"
            + "  HASH = substr(?, 1, 7) OR\n"
            + "  HASH = substr(?, 1, 8) OR\n"
            + "  HASH = substr(?, 1, 9) OR\n"
            + "  HASH = substr(?, 1, 10) OR\n"
            + "  HASH = substr(?, 1, 11) OR\n"
            + "  HASH = substr(?, 1, 12) OR\n"
            + "  HASH = substr(?, 1, 13) OR\n"
            + "  HASH = substr(?, 1, 14) OR\n"
            + "  HASH = substr(?, 1, 15) OR\n"
            + "  HASH = substr(?, 1, 16) OR\n"
            + "  HASH = substr(?, 1, 17) OR\n"
            + "  HASH = substr(?, 1, 18) OR\n"
            + "  HASH = substr(?, 1, 19)\n"
            + ")";
    // 20 placeholders: one for TYPE and one for each of the 19 substr calls, all taking the same
    // data; adding or removing an OR term means changing this count and the bindings below
    // together.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 20);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // Arguments 2 to 20 all bind data. If data is null, every substr yields NULL, no HASH
    // comparison is true, and the method returns null.
    _argIndex = 2;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 3;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 4;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 5;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 6;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 7;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 8;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 9;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 10;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 11;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 12;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 13;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 14;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 15;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 16;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 17;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 18;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 19;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 20;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfSupplier = CursorUtil.getColumnIndexOrThrow(_cursor, "SUPPLIER");
      final int _cursorIndexOfServerLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_LAST_UPDATE");
      final int _cursorIndexOfLocalLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_LAST_UPDATE");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "HASH");
      final StopList _result;
      // Several rows can match at once, e.g. HASH "a" and HASH "abc" for data "abcd"; only one of
      // them is returned, and the query does not fix which.
      if(_cursor.moveToFirst()) {
        final String _tmpSupplier;
        if (_cursor.isNull(_cursorIndexOfSupplier)) {
          _tmpSupplier = null;
        } else {
          _tmpSupplier = _cursor.getString(_cursorIndexOfSupplier);
        }
        final long _tmpServerLastUpdate;
        _tmpServerLastUpdate = _cursor.getLong(_cursorIndexOfServerLastUpdate);
        final long _tmpLocalLastUpdate;
        _tmpLocalLastUpdate = _cursor.getLong(_cursorIndexOfLocalLastUpdate);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _result = new StopList(_tmpSupplier,_tmpServerLastUpdate,_tmpLocalLastUpdate,_tmpType,_tmpHash);
        _result.setRowId(_cursor.getInt(_cursorIndexOfRowId));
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
  public String getMaxLocalLastUpdate() {
    final String _sql = "SELECT max(LOCAL_LAST_UPDATE) FROM stop_lists";
    // No placeholders; the result has a single column, read by position 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // max() over zero rows still yields one row holding NULL, so an empty table returns null
      // through the isNull branch; otherwise the integer is read as text, e.g. 42 becomes "42".
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        // Kept as a fallback when the cursor has no row at all.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getMaxServerLastUpdate() {
    final String _sql = "SELECT max(SERVER_LAST_UPDATE) FROM stop_lists";
    // Same NULL and text handling as getMaxLocalLastUpdate, applied to SERVER_LAST_UPDATE.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally hands the pooled query back even if
      // reading the value throws.
      _cursor.close();
      _statement.release();
    }
  }
}
