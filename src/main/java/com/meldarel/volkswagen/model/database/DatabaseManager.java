package com.meldarel.volkswagen.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meldarel.volkswagen.model.dao.DaoMaster;
import com.meldarel.volkswagen.model.dao.DaoSession;

/**
 * Holds the one open database and the one DaoSession of the process. Every entity helper reaches
 * the DAOs through it, from the main thread and from the sync threads alike, so all of them share
 * the same connection and the same identity scope.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "volkswagen-db";

    private static volatile DatabaseManager sDatabaseManager;

    private DaoSession mDaoSession;

    private DatabaseManager(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();
    }

    /**
     * Double-checked locking on the volatile field gives one instance per process. The application
     * context is kept, so no Activity is held.
     */
    public static DatabaseManager getInstance(Context context) {
        if (sDatabaseManager == null) {
            synchronized (DatabaseManager.class) {
                if (sDatabaseManager == null) {
                    sDatabaseManager = new DatabaseManager(context.getApplicationContext());
                }
            }
        }
        return sDatabaseManager;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
