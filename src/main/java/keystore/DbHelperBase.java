package keystore;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens a database at a fixed path (dir/name) rather than in the app's databases folder, and
 * creates or upgrades its tables to the given version on open.
 */
public abstract class DbHelperBase {
    private final String dir;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private SQLiteDatabase database;

    public DbHelperBase(String dir, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.dir = dir;
        this.name = name;
        this.factory = factory;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDb() {
        if (database != null && database.isOpen()) {
            return database;
        }
        new File(dir).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, name).getPath(), factory);
        int oldVersion = db.getVersion();
        if (oldVersion != version) {
            db.beginTransaction();
            try {
                if (oldVersion == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, oldVersion, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        return db;
    }

    /**
     * The same connection as getWritableDb: reads and writes share one open database.
     */
    public synchronized SQLiteDatabase getReadableDb() {
        return getWritableDb();
    }

    public synchronized void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
