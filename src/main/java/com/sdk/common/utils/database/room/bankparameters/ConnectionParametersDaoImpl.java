package com.sdk.common.utils.database.room.bankparameters;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every write runs in a transaction, and every pooled statement or query is released in a finally
 * block, as in the other DAO implementations. The enums are stored as their constant names.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ConnectionParametersDaoImpl implements ConnectionParametersDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ConnectionParameters> __insertionAdapterOfConnectionParameters;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfClear;

    private final SharedSQLiteStatement __preparedStmtOfClearMainConnection;

    private final SharedSQLiteStatement __preparedStmtOfSetMainConnection;

    public ConnectionParametersDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfConnectionParameters = new EntityInsertionAdapter<ConnectionParameters>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `connection_parameters` (`id`,`name`,`address_type`,`protocol`,`connection_type`,`address`,`port`,`timestamp`,`main_connection`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConnectionParameters value) {
                __bindString(stmt, 1, value.getId());
                __bindString(stmt, 2, value.getName());
                __bindString(stmt, 3, __enumToString(value.getAddressType()));
                __bindString(stmt, 4, __enumToString(value.getProtocol()));
                __bindString(stmt, 5, __enumToString(value.getConnectionType()));
                __bindString(stmt, 6, value.getAddress());
                __bindString(stmt, 7, value.getPort());
                stmt.bindLong(8, value.getTimestamp());
                final int _tmp = value.isMainConnection() ? 1 : 0;
                stmt.bindLong(9, _tmp);
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM connection_parameters WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM connection_parameters";
                return _query;
            }
        };
        this.__preparedStmtOfClearMainConnection = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE connection_parameters SET main_connection = 0";
                return _query;
            }
        };
        this.__preparedStmtOfSetMainConnection = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE connection_parameters SET main_connection = 1 WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final ConnectionParameters connection) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfConnectionParameters.insert(connection);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(final String id) {
        __executeUpdate(__preparedStmtOfDeleteById, id);
    }

    @Override
    public void clear() {
        __executeUpdate(__preparedStmtOfClear);
    }

    @Override
    public void clearMainConnection() {
        __executeUpdate(__preparedStmtOfClearMainConnection);
    }

    @Override
    public void setMainConnection(final String id) {
        __executeUpdate(__preparedStmtOfSetMainConnection, id);
    }

    @Override
    public LiveData<List<ConnectionParameters>> getAllLiveData() {
        final String _sql = "SELECT * FROM connection_parameters ORDER BY timestamp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The query is released when the LiveData is collected, not after the first read.
        return __db.getInvalidationTracker().createLiveData(new String[]{"connection_parameters"}, false, new Callable<List<ConnectionParameters>>() {
            @Override
            public List<ConnectionParameters> call() throws Exception {
                return __queryList(_statement);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<ConnectionParameters> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM connection_parameters ORDER BY timestamp", 0);
        __db.assertNotSuspendingTransaction();
        try {
            return __queryList(_statement);
        } finally {
            _statement.release();
        }
    }

    @Override
    public LiveData<ConnectionParameters> getLiveById(final String id) {
        final String _sql = "SELECT * FROM connection_parameters WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        __bindString(_statement, 1, id);
        return __db.getInvalidationTracker().createLiveData(new String[]{"connection_parameters"}, false, new Callable<ConnectionParameters>() {
            @Override
            public ConnectionParameters call() throws Exception {
                final List<ConnectionParameters> _rows = __queryList(_statement);
                return _rows.isEmpty() ? null : _rows.get(0);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public ConnectionParameters getMainConnection() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM connection_parameters WHERE main_connection = 1 LIMIT 1", 0);
        __db.assertNotSuspendingTransaction();
        try {
            final List<ConnectionParameters> _rows = __queryList(_statement);
            return _rows.isEmpty() ? null : _rows.get(0);
        } finally {
            _statement.release();
        }
    }

    @Override
    public String getLatestId() {
        final List<String> _rows = __queryStrings("SELECT id FROM connection_parameters ORDER BY timestamp DESC LIMIT 1");
        return _rows.isEmpty() ? null : _rows.get(0);
    }

    @Override
    public List<String> getAllNames() {
        return __queryStrings("SELECT name FROM connection_parameters");
    }

    @Override
    public String getMainConnectionId() {
        final List<String> _rows = __queryStrings("SELECT id FROM connection_parameters WHERE main_connection = 1 LIMIT 1");
        return _rows.isEmpty() ? null : _rows.get(0);
    }

    /**
     * Binds the arguments in order, a null one as NULL, and runs the statement in a transaction.
     */
    private void __executeUpdate(final SharedSQLiteStatement shared, final String... args) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = shared.acquire();
        for (int _i = 0; _i < args.length; _i++) {
            __bindString(_stmt, _i + 1, args[_i]);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            shared.release(_stmt);
        }
    }

    /**
     * The first column of every row of an argument-free query; a NULL gives a null element.
     */
    private List<String> __queryStrings(final String _sql) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<ConnectionParameters> __queryList(final RoomSQLiteQuery _statement) {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAddressType = CursorUtil.getColumnIndexOrThrow(_cursor, "address_type");
            final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfMainConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "main_connection");
            final List<ConnectionParameters> _result = new ArrayList<ConnectionParameters>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ConnectionParameters _item = new ConnectionParameters();
                _item.setId(_cursor.getString(_cursorIndexOfId));
                _item.setName(__getString(_cursor, _cursorIndexOfName));
                _item.setAddressType(__stringToEnum(AddressType.class, __getString(_cursor, _cursorIndexOfAddressType)));
                _item.setProtocol(__stringToEnum(Protocol.class, __getString(_cursor, _cursorIndexOfProtocol)));
                _item.setConnectionType(__stringToEnum(ConnectionType.class, __getString(_cursor, _cursorIndexOfConnectionType)));
                _item.setAddress(__getString(_cursor, _cursorIndexOfAddress));
                _item.setPort(__getString(_cursor, _cursorIndexOfPort));
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setMainConnection(_cursor.getInt(_cursorIndexOfMainConnection) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    private static void __bindString(final androidx.sqlite.db.SupportSQLiteProgram _stmt, final int _index, final String _value) {
        if (_value == null) {
            _stmt.bindNull(_index);
        } else {
            _stmt.bindString(_index, _value);
        }
    }

    private static String __getString(final Cursor _cursor, final int _index) {
        return _cursor.isNull(_index) ? null : _cursor.getString(_index);
    }

    private static String __enumToString(final Enum<?> _value) {
        return _value == null ? null : _value.name();
    }

    /**
     * An unknown name throws IllegalArgumentException, as Room's own enum conversion does.
     */
    private static <E extends Enum<E>> E __stringToEnum(final Class<E> _type, final String _value) {
        return _value == null ? null : Enum.valueOf(_type, _value);
    }

    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
