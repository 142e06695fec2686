package com.sdk.common.utils.database.room.flow;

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

import device.protocol.FlowEntity;

/**
 * Every write runs in a transaction, and every pooled statement or query is released in a finally
 * block, as in the other DAO implementations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FlowDaoImpl implements FlowDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<FlowEntity> __insertionAdapterOfFlowEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllFlows;

    private final SharedSQLiteStatement __preparedStmtOfDeleteFlowById;

    private final SharedSQLiteStatement __preparedStmtOfUpdateCommandId;

    private final SharedSQLiteStatement __preparedStmtOfClearMainFlags;

    private final SharedSQLiteStatement __preparedStmtOfSetMainFlow;

    public FlowDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFlowEntity = new EntityInsertionAdapter<FlowEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `flow` (`id`,`hash`,`main`,`cmd_id`,`flow_json`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FlowEntity value) {
                if (value.getFlowId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFlowId());
                }
                if (value.getHash() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getHash());
                }
                final int _tmp = value.isMain() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.getCommandId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCommandId());
                }
                if (value.getDetails() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDetails());
                }
            }
        };
        this.__preparedStmtOfDeleteAllFlows = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM flow";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteFlowById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM flow WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateCommandId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE flow SET cmd_id = ? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfClearMainFlags = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE flow SET main = 0";
                return _query;
            }
        };
        this.__preparedStmtOfSetMainFlow = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE flow SET main = 1 WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertFlow(final FlowEntity flow) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFlowEntity.insert(flow);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllFlows() {
        __executeUpdate(__preparedStmtOfDeleteAllFlows);
    }

    @Override
    public void deleteFlowById(final String id) {
        __executeUpdate(__preparedStmtOfDeleteFlowById, id);
    }

    @Override
    public void updateCommandId(final String commandId, final String flowId) {
        __executeUpdate(__preparedStmtOfUpdateCommandId, commandId, flowId);
    }

    @Override
    public void clearMainFlags() {
        __executeUpdate(__preparedStmtOfClearMainFlags);
    }

    @Override
    public void setMainFlow(final String id) {
        __executeUpdate(__preparedStmtOfSetMainFlow, id);
    }

    @Override
    public FlowEntity findMainFlow() {
        return __querySingle("SELECT * FROM flow WHERE main = 1", null);
    }

    @Override
    public FlowEntity findFlowById(final String id) {
        return __querySingle("SELECT * FROM flow WHERE id = ?", id);
    }

    @Override
    public FlowEntity findFirstLocalFlow() {
        return __querySingle("SELECT * FROM flow WHERE id = 'PRIVAT_LOCAL'", null);
    }

    @Override
    public FlowEntity findSecondLocalFlow() {
        return __querySingle("SELECT * FROM flow WHERE id = 'RZD_LOCAL'", null);
    }

    @Override
    public List<FlowEntity> getAllFlows() {
        final String _sql = "SELECT * FROM flow";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<FlowEntity> _result = new ArrayList<FlowEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_FlowEntity(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Binds the arguments in order, a null one as NULL, and runs the statement in a transaction.
     */
    private void __executeUpdate(final SharedSQLiteStatement shared, final String... args) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = shared.acquire();
        for (int _i = 0; _i < args.length; _i++) {
            if (args[_i] == null) {
                _stmt.bindNull(_i + 1);
            } else {
                _stmt.bindString(_i + 1, args[_i]);
            }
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
     * The first row of the query, or null when none matches.
     */
    private FlowEntity __querySingle(final String _sql, final String arg) {
        final int _argCount = _sql.indexOf('?') >= 0 ? 1 : 0;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        if (_argCount == 1) {
            if (arg == null) {
                _statement.bindNull(1);
            } else {
                _statement.bindString(1, arg);
            }
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? __entityCursorConverter_FlowEntity(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private FlowEntity __entityCursorConverter_FlowEntity(final Cursor _cursor) {
        final int _cursorIndexOfFlowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
        final int _cursorIndexOfMain = CursorUtil.getColumnIndexOrThrow(_cursor, "main");
        final int _cursorIndexOfCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd_id");
        final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_json");
        final FlowEntity _entity = new FlowEntity();
        _entity.setFlowId(_cursor.getString(_cursorIndexOfFlowId));
        _entity.setHash(_cursor.isNull(_cursorIndexOfHash) ? null : _cursor.getString(_cursorIndexOfHash));
        _entity.setMain(_cursor.getInt(_cursorIndexOfMain) != 0);
        _entity.setCommandId(_cursor.isNull(_cursorIndexOfCommandId) ? null : _cursor.getString(_cursorIndexOfCommandId));
        _entity.setDetails(_cursor.isNull(_cursorIndexOfDetails) ? null : _cursor.getString(_cursorIndexOfDetails));
        return _entity;
    }

    public static List<Class<?>> getEmptyClassList() {
        return Collections.emptyList();
    }
}
