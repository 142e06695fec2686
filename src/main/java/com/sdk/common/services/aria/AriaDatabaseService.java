/*
 * Builds the Room database "AriaDatabase" as a process-wide singleton. Before building, init
 * checks the existing file. If its schema version is below 3 or it cannot be read, the database
 * files are copied to external storage and Room is allowed to drop and recreate the database. In
 * every case the registered 5-to-6 migration is added.
 */
package com.sdk.common.services.aria;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.database.room.common.ObjectDatabase;

import java.io.File;

public class AriaDatabaseService extends DatabaseService<ObjectDatabase> {

    private static final String TAG = AriaDatabaseService.class.getCanonicalName();
    private static final String DATABASE_NAME = "AriaDatabase";
    private static final int MIN_AUTOMIGRATION_VERSION = 3;
    private static final Object lock = new Object();

    /**
     * Double-checked locking on the inherited ourInstance, so at most one instance is created even
     * when threads race.
     */
    public static AriaDatabaseService getInstance() {
        AriaDatabaseService localInstance = (AriaDatabaseService) ourInstance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = (AriaDatabaseService) ourInstance;
                if (localInstance == null) {
                    localInstance = new AriaDatabaseService();
                    ourInstance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * With no file it returns false. Version 2 copies the files and returns true, while version 5
     * returns false and leaves upgrading to the registered migration.
     */
    private boolean forceUpdate(Context context) {
        try {

            File file = new File(context.getDatabasePath(DATABASE_NAME).getPath());
            if (file.exists()) {
                int version = 0;
                SQLiteDatabase checkDb = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try {
                    version = checkDb.getVersion();
                } finally {
                    checkDb.close();
                }

                if (version < MIN_AUTOMIGRATION_VERSION) {
                    copyDbFiles(context);
                    return true;
                }
            }
        } catch (Exception ex) {
            // a database that cannot be read is rebuilt as well
            copyDbFiles(context);
            return true;
        }
        return false;
    }

    /**
     * Copies every file in the database directory whose name contains the database name, so
     * companion files next to the main file go along too. A null listing or a failed copy only
     * logs a warning.
     */
    private void copyDbFiles(Context context) {
        try {
            File dir = new File(context.getDatabasePath(DATABASE_NAME).getParent());
            for (File src : dir.listFiles()) {
                if (src.getName().contains(DATABASE_NAME)) {
                    File dstFile = new File(FilesUtils.getExternalStorageDirectory().getPath(), src.getName());
                    FilesUtils.copy(src, dstFile);
                }
            }
        } catch (Exception ex) {
            Logger.instance().w(TAG, "Failed to save AriaDatabase on fallbackToDestructiveMigration");
        }
    }

    @Override
    public void init(Context context) {
        RoomDatabase.Builder builder = Room.databaseBuilder(context, ObjectDatabase.class, DATABASE_NAME);

        // Runs before build, so the version read is the one on disk before Room opens the
        // database.
        if (forceUpdate(context)) {
            builder.fallbackToDestructiveMigration();
        }

        builder.addMigrations(new Migration[]{ObjectDatabase.MIGRATION_5_6});
        setService((ObjectDatabase) builder.build());
    }


}
