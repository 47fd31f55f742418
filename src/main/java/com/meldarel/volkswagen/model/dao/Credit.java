/*
 * Holds one credit entry with a numeric id, a name and a summary. A static helper removes every
 * CREDIT row through DatabaseManager's DaoSession. Unlike Contact, it keeps no session, so it has
 * no instance delete, update or refresh.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

/**
 * Entity mapped to table "CREDIT".
 */
public class Credit {

    /**
     * Null until the credit is inserted, at which point CreditDao writes the SQLite row id into
     * it.
     */
    private Long id;
    private String name;
    private String summary;

    private static DatabaseManager sDatabaseManager;

    public Credit() {
    }

    public Credit(Long id) {
        this.id = id;
    }

    public Credit(Long id, String name, String summary) {
        this.id = id;
        this.name = name;
        this.summary = summary;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Reassigns the shared static manager, deletes all credit rows and always returns true.
     */
    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        CreditDao creditDao = sDatabaseManager.getDaoSession().getCreditDao();
        creditDao.deleteAll();

        return true;
    }

}
