/*
 * Maps Directory objects to the DIRECTORY table for greenDAO. The table has a TEXT primary key,
 * UNIQUE_IDENTIFIER, and a nullable NAME, in the same column order as the Properties ordinals and
 * the cursor offsets used when reading. Writes go through bindValues and reads through readEntity.
 * attachEntity hands each inserted or loaded entity the session, so its own update, delete and
 * contact list work.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DIRECTORY".
 */
public class DirectoryDao extends AbstractDao<Directory, String> {

    public static final String TABLENAME = "DIRECTORY";

    /**
     * Properties of entity Directory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key; query conditions such as the one in
         * fetchWithUniqueIdentifier are built from these.
         */
        public final static Property UniqueIdentifier = new Property(0, String.class, "uniqueIdentifier", true, "UNIQUE_IDENTIFIER");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");;
    }

    private DaoSession daoSession;


    public DirectoryDao(DaoConfig config) {
        super(config);
    }
    
    public DirectoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DIRECTORY' (" +
                "'UNIQUE_IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: uniqueIdentifier
                "'NAME' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DIRECTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Directory entity) {
        stmt.clearBindings();

        // Bind positions are 1-based: 1 is the key and 2 the name. A null name is left unbound,
        // which after clearBindings stores SQL NULL.
        stmt.bindString(1, entity.getUniqueIdentifier());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Directory entity) {
        super.attachEntity(entity);
        // Passing the session here is what lets the entity's update(), delete() and
        // getContactList() work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so offset + 0 is the key
        // and offset + 1 the name.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Directory readEntity(Cursor cursor, int offset) {
        Directory entity = new Directory(
            cursor.getString(offset + 0), // uniqueIdentifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Directory entity, int offset) {
        entity.setUniqueIdentifier(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Directory entity, long rowId) {
        // The SQLite rowId is not the key, so the string identifier already set on the entity is
        // kept.
        return entity.getUniqueIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Directory entity) {
        // Null-safe, returning null for a null entity.
        if(entity != null) {
            return entity.getUniqueIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the DAO update rows and attach entities.
        return true;
    }
    
}
