/*
 * Generic holder for one process-wide database service. getInstance throws
 * UnsupportedOperationException until a subclass assigns the protected static ourInstance.
 * getService returns null until setService has been called.
 */
package com.sdk.common.services;

import android.content.Context;

import com.sdk.common.utils.database.room.common.ObjectDatabase;

public abstract class DatabaseService<T_DATABASE_SERVICE extends ObjectDatabase> {

    private T_DATABASE_SERVICE service;

    protected static DatabaseService ourInstance;

    public static DatabaseService getInstance() {

        if (DatabaseService.ourInstance == null) {
            throw new UnsupportedOperationException();
        }
        return DatabaseService.ourInstance;
    }

    public T_DATABASE_SERVICE getService() {
        return service;
    }

    protected void setService(T_DATABASE_SERVICE service) {
        this.service = service;
    }

    public abstract void init(Context context);
}
