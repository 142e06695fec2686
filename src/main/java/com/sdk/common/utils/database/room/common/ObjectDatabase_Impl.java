/*
 * Room database implementation that builds, opens, validates and empties a SQLite store of five
 * tables: log_save_data, flow, stop_lists, Totals and connection_parameters. createOpenHelper
 * wires in a RoomOpenHelper delegate at schema version 9. Its callbacks create every table on a
 * new file and drop them on destructive migration. They also compare each table's live shape with
 * the columns and indices it is expected to have. Older files are upgraded through the step
 * migrations that getAutoMigrations returns. The four DAO getters each lazily build one
 * implementation bound to this database, and clearAllTables empties every table in one
 * transaction, then checkpoints and vacuums.
 */
package com.sdk.common.utils.database.room.common;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sdk.common.utils.database.room.bankparameters.ConnectionParametersDao;
import com.sdk.common.utils.database.room.bankparameters.ConnectionParametersDaoImpl;
import com.sdk.common.utils.database.room.flow.FlowDao;
import com.sdk.common.utils.database.room.flow.FlowDaoImpl;
import com.sdk.common.utils.database.room.logtrx.LogSaveDataDao;
import com.sdk.common.utils.database.room.logtrx.LogSaveDataDaoImpl;
import com.sdk.common.utils.database.room.stoplist.StopListDao;
import com.sdk.common.utils.database.room.stoplist.StopListDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ObjectDatabase_Impl extends ObjectDatabase {
  // Each DAO field stays null until its getter first runs; volatile lets a thread that skips the
  // lock see an instance fully built and published by another thread.
  private volatile LogSaveDataDao _logSaveDataDao;

  private volatile FlowDao _flowDao;

  private volatile StopListDao _stopListDao;

  private volatile ConnectionParametersDao _connectionParametersDao;


  // Builds the helper Room opens the file through: the RoomOpenHelper callback carries the schema
  // logic, and the factory from the configuration turns the name and callback into the real SQLite
  // helper.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Version 9 is the schema created and validated here and is the end version of Migration8To9.
    // The two strings after the delegate are the identity and legacy hashes Room checks against
    // room_master_table, so the first must equal the value createAllTables writes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Builds the schema from nothing; each statement uses IF NOT EXISTS, so a table already
        // present is left alone. The flow, Totals and connection_parameters definitions match what
        // Migration7To8, Migration4To5 and Migration8To9 produce, so fresh and upgraded files pass
        // the same validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log_save_data` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trx_id` TEXT, `field_name` TEXT, `field_value` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `flow` (`id` TEXT NOT NULL, `hash` TEXT, `main` INTEGER NOT NULL, `cmd_id` TEXT, `flow_json` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stop_lists` (`rowid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `SUPPLIER` TEXT, `SERVER_LAST_UPDATE` INTEGER NOT NULL, `LOCAL_LAST_UPDATE` INTEGER NOT NULL, `TYPE` TEXT, `HASH` TEXT)");
        // Both stop_lists indices are also listed in onValidateSchema, so removing or renaming
        // either here makes validation fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_stop_lists_TYPE` ON `stop_lists` (`TYPE`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_stop_lists_TYPE_HASH` ON `stop_lists` (`TYPE`, `HASH`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Totals` (`CURR` TEXT NOT NULL, `COUNT` TEXT, `AMOUNT` TEXT, PRIMARY KEY(`CURR`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `connection_parameters` (`id` TEXT NOT NULL, `name` TEXT, `address_type` TEXT, `protocol` TEXT, `connection_type` TEXT, `address` TEXT, `port` TEXT, `timestamp` INTEGER NOT NULL, `main_connection` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table keeps the identity hash in a single row with a fixed id, so INSERT OR
        // REPLACE overwrites that row instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2c35ee98193f688543f14d8a8a762904')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Drops the five app tables but not room_master_table, then gives every registered
        // callback the destructive-migration event; mCallbacks is null when none were added.
        _db.execSQL("DROP TABLE IF EXISTS `log_save_data`");
        _db.execSQL("DROP TABLE IF EXISTS `flow`");
        _db.execSQL("DROP TABLE IF EXISTS `stop_lists`");
        _db.execSQL("DROP TABLE IF EXISTS `Totals`");
        _db.execSQL("DROP TABLE IF EXISTS `connection_parameters`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker is set up on it before any user
        // callback runs, so callbacks work against an initialized database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Removes Room's full-text sync triggers before any migration step runs; none of the
        // tables created here are full-text tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLog_save_data = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, declared type, not-null flag, primary key position (0 when
        // not in the key), default value and origin; rowId is a required INTEGER and the first key
        // column, as its AUTOINCREMENT declaration makes it.
        _columnsLog_save_data.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLog_save_data.put("trx_id", new TableInfo.Column("trx_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLog_save_data.put("field_name", new TableInfo.Column("field_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLog_save_data.put("field_value", new TableInfo.Column("field_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLog_save_data = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLog_save_data = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLog_save_data = new TableInfo("log_save_data", _columnsLog_save_data, _foreignKeysLog_save_data, _indicesLog_save_data);
        // TableInfo.read builds the same description from the live file, so equals compares column
        // names, types, nullability, key positions, foreign keys and indices.
        final TableInfo _existingLog_save_data = TableInfo.read(_db, "log_save_data");
        if (!_infoLog_save_data.equals(_existingLog_save_data)) {
          return new RoomOpenHelper.ValidationResult(false, "log_save_data(com.sdk.common.messages.aria.entities.LogSaveData).\n"
                  + " Expected:\n" + _infoLog_save_data + "\n"
                  + " Found:\n" + _existingLog_save_data);
        }
        final HashMap<String, TableInfo.Column> _columnsFlow = new HashMap<String, TableInfo.Column>(5);
        _columnsFlow.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // hash is nullable here, as after Migration7To8; a flow table still in its version 7
        // shape, with hash NOT NULL and no cmd_id, fails this check.
        _columnsFlow.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlow.put("main", new TableInfo.Column("main", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlow.put("cmd_id", new TableInfo.Column("cmd_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlow.put("flow_json", new TableInfo.Column("flow_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFlow = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFlow = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFlow = new TableInfo("flow", _columnsFlow, _foreignKeysFlow, _indicesFlow);
        final TableInfo _existingFlow = TableInfo.read(_db, "flow");
        if (!_infoFlow.equals(_existingFlow)) {
          return new RoomOpenHelper.ValidationResult(false, "flow(com.sdk.common.utils.database.room.flow.entities.FlowDetailsObjectToDatabase).\n"
                  + " Expected:\n" + _infoFlow + "\n"
                  + " Found:\n" + _existingFlow);
        }
        final HashMap<String, TableInfo.Column> _columnsStopLists = new HashMap<String, TableInfo.Column>(6);
        _columnsStopLists.put("rowid", new TableInfo.Column("rowid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStopLists.put("SUPPLIER", new TableInfo.Column("SUPPLIER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStopLists.put("SERVER_LAST_UPDATE", new TableInfo.Column("SERVER_LAST_UPDATE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStopLists.put("LOCAL_LAST_UPDATE", new TableInfo.Column("LOCAL_LAST_UPDATE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStopLists.put("TYPE", new TableInfo.Column("TYPE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStopLists.put("HASH", new TableInfo.Column("HASH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStopLists = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStopLists = new HashSet<TableInfo.Index>(2);
        // Index name, uniqueness, column order and sort order must all match the CREATE INDEX
        // statements; the second index covers TYPE then HASH, both ascending.
        _indicesStopLists.add(new TableInfo.Index("index_stop_lists_TYPE", false, Arrays.asList("TYPE"), Arrays.asList("ASC")));
        _indicesStopLists.add(new TableInfo.Index("index_stop_lists_TYPE_HASH", false, Arrays.asList("TYPE", "HASH"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoStopLists = new TableInfo("stop_lists", _columnsStopLists, _foreignKeysStopLists, _indicesStopLists);
        final TableInfo _existingStopLists = TableInfo.read(_db, "stop_lists");
        if (!_infoStopLists.equals(_existingStopLists)) {
          return new RoomOpenHelper.ValidationResult(false, "stop_lists(com.sdk.common.utils.database.room.stoplist.StopListDatabaseObject).\n"
                  + " Expected:\n" + _infoStopLists + "\n"
                  + " Found:\n" + _existingStopLists);
        }
        final HashMap<String, TableInfo.Column> _columnsTotals = new HashMap<String, TableInfo.Column>(3);
        // CURR is the only key column and must be non-null, as Migration4To5 declares it.
        _columnsTotals.put("CURR", new TableInfo.Column("CURR", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTotals.put("COUNT", new TableInfo.Column("COUNT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTotals.put("AMOUNT", new TableInfo.Column("AMOUNT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTotals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTotals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTotals = new TableInfo("Totals", _columnsTotals, _foreignKeysTotals, _indicesTotals);
        final TableInfo _existingTotals = TableInfo.read(_db, "Totals");
        if (!_infoTotals.equals(_existingTotals)) {
          return new RoomOpenHelper.ValidationResult(false, "Totals(com.sdk.common.entities.Totals).\n"
                  + " Expected:\n" + _infoTotals + "\n"
                  + " Found:\n" + _existingTotals);
        }
        final HashMap<String, TableInfo.Column> _columnsConnectionParameters = new HashMap<String, TableInfo.Column>(9);
        _columnsConnectionParameters.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionParameters.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionParameters.put("address_type", new TableInfo.Column("address_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionParameters.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionParameters.put("connection_type", new TableInfo.Column("connection_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionParameters.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionParameters.put("port", new TableInfo.Column("port", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Besides id, timestamp and main_connection are the only required columns, matching the
        // NOT NULL columns from Migration8To9 and createAllTables.
        _columnsConnectionParameters.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionParameters.put("main_connection", new TableInfo.Column("main_connection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConnectionParameters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConnectionParameters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConnectionParameters = new TableInfo("connection_parameters", _columnsConnectionParameters, _foreignKeysConnectionParameters, _indicesConnectionParameters);
        final TableInfo _existingConnectionParameters = TableInfo.read(_db, "connection_parameters");
        if (!_infoConnectionParameters.equals(_existingConnectionParameters)) {
          return new RoomOpenHelper.ValidationResult(false, "connection_parameters(com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters).\n"
                  + " Expected:\n" + _infoConnectionParameters + "\n"
                  + " Found:\n" + _existingConnectionParameters);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2c35ee98193f688543f14d8a8a762904", "afcc15f0e88e1601624ec1b7982662f4");
    // The database file name and the callback above go into the helper configuration; the factory
    // that Room's builder supplies decides which SQLite helper is made.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables or views, so both maps are empty, and the tracker
    // watches exactly the five names given, which must match the created tables for change
    // notifications to reach observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_save_data","flow","stop_lists","Totals","connection_parameters");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the deletes, checkpoint and vacuum all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction: if any fails before setTransactionSuccessful,
      // endTransaction rolls all of them back, so no table is left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `log_save_data`");
      _db.execSQL("DELETE FROM `flow`");
      _db.execSQL("DELETE FROM `stop_lists`");
      _db.execSQL("DELETE FROM `Totals`");
      _db.execSQL("DELETE FROM `connection_parameters`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes logged pages into the main
      // file; the cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open, for example when clearAllTables was called from within another one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LogSaveDataDao.class, LogSaveDataDaoImpl.getAutoMigrationSpecs());
    _typeConvertersMap.put(FlowDao.class, FlowDaoImpl.getEmptyClassList());
    _typeConvertersMap.put(StopListDao.class, StopListDaoImpl.getDependencies());
    _typeConvertersMap.put(ConnectionParametersDao.class, ConnectionParametersDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required, so an empty set is returned.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // The step migrations are built anew on each call; each constructor fixes its start and end
    // version, and Room picks migrations by those numbers when upgrading an older file.
    final List<Migration> _autoMigrations = Arrays.asList(
        new Migration3To4(),
        new Migration4To5(),
        new Migration6To7(),
        new Migration7To8(),
        new Migration8To9());
    return _autoMigrations;
  }

  @Override
  public LogSaveDataDao logTrxDao() {
    // Double-checked lazy creation: the unlocked read returns an existing DAO cheaply, and the
    // second check under the lock keeps two racing threads from building two instances.
    if (_logSaveDataDao != null) {
      return _logSaveDataDao;
    } else {
      synchronized(this) {
        if(_logSaveDataDao == null) {
          _logSaveDataDao = new LogSaveDataDaoImpl(this);
        }
        return _logSaveDataDao;
      }
    }
  }

  @Override
  public FlowDao flowDao() {
    // Same double-checked pattern as logTrxDao, giving one FlowDao per database object.
    if (_flowDao != null) {
      return _flowDao;
    } else {
      synchronized(this) {
        if(_flowDao == null) {
          _flowDao = new FlowDaoImpl(this);
        }
        return _flowDao;
      }
    }
  }

  @Override
  public StopListDao stopListDao() {
    // Same double-checked pattern, giving one StopListDao per database object.
    if (_stopListDao != null) {
      return _stopListDao;
    } else {
      synchronized(this) {
        if(_stopListDao == null) {
          _stopListDao = new StopListDaoImpl(this);
        }
        return _stopListDao;
      }
    }
  }

  @Override
  public ConnectionParametersDao connectionParametersDao() {
    // Same double-checked pattern, giving one ConnectionParametersDao per database object.
    if (_connectionParametersDao != null) {
      return _connectionParametersDao;
    } else {
      synchronized(this) {
        if(_connectionParametersDao == null) {
          _connectionParametersDao = new ConnectionParametersDaoImpl(this);
        }
        return _connectionParametersDao;
      }
    }
  }
}
