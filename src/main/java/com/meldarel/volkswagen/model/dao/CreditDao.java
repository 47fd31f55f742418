/*
 * Maps Credit objects to CREDIT table rows for greenDAO, keyed by a Long id stored in the _id
 * column. Unlike the string-keyed DAOs, the key may be left null before insert. bindValues then
 * leaves parameter 1 unbound, SQLite assigns a row id through the INTEGER PRIMARY KEY column, and
 * updateKeyAfterInsert copies that id back into the entity. Reads use the same column order as the
 * bind indexes, shifted by one.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CREDIT".
 */
public class CreditDao extends AbstractDao<Credit, Long> {

    public static final String TABLENAME = "CREDIT";

    /**
     * Properties of entity Credit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, not ID, so SQL written against this table must use that
         * name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
    }

    public CreditDao(DaoConfig config) {
        super(config);
    }

    public CreditDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's row id. Inserting NULL there gets a new id,
        // usually one more than the largest in use; with rows 1 to 3 present, a new credit gets 4.
        db.execSQL("CREATE TABLE " + constraint + "'CREDIT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SUMMARY' TEXT);"); // 2: summary
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CREDIT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Credit entity) {
        // The statement is reused and null fields are not bound, so clearing ensures skipped
        // indexes become NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving the id unbound binds NULL, which is what makes SQLite pick the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the string keys, this read is null-checked, so a NULL key comes back as null
        // instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Credit readEntity(Cursor cursor, int offset) {
        Credit entity = new Credit( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // summary
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Credit entity, int offset) {
        // Overwrites all three fields of an existing Credit in place, using null for any NULL
        // column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Credit entity, long rowId) {
        // Copies the assigned id into the caller's object, so if the insert produced row 4,
        // getId() now returns 4.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Credit entity) {
        // A null entity gives a null key, and so does a credit that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao the entity is mutable, which fits setId being called after insert.
        return true;
    }
    
}
