/*
 * Maps VehicleServiceCheckpoint objects to a table keyed by a caller-supplied TEXT identifier
 * rather than a SQLite row id. Column order (0 uniqueIdentifier, 1 title, 2 summary) is shared by
 * Properties, the DDL, bindValues and the cursor readers. Because the key is never generated, the
 * key column is read and bound without null handling, and updateKeyAfterInsert returns the
 * existing string instead of the row id.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VEHICLE_SERVICE_CHECKPOINT".
 */
public class VehicleServiceCheckpointDao extends AbstractDao<VehicleServiceCheckpoint, String> {

    public static final String TABLENAME = "VEHICLE_SERVICE_CHECKPOINT";

    /**
     * Properties of entity VehicleServiceCheckpoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the string identifier as the primary key. Ordinals equal the cursor
         * offsets in readEntity.
         */
        public final static Property UniqueIdentifier = new Property(0, String.class, "uniqueIdentifier", true, "UNIQUE_IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
    }

    /**
     * Stays null with the one-argument constructor. Otherwise attachEntity passes it to each
     * checkpoint so its delete, update and refresh work.
     */
    private DaoSession daoSession;

    public VehicleServiceCheckpointDao(DaoConfig config) {
        super(config);
    }
    
    public VehicleServiceCheckpointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key column is declared TEXT PRIMARY KEY NOT NULL, so SQLite refuses any row without
        // an identifier, and the readers can skip null checks on it.
        db.execSQL("CREATE TABLE " + constraint + "'VEHICLE_SERVICE_CHECKPOINT' (" + //
                "'UNIQUE_IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: uniqueIdentifier
                "'TITLE' TEXT," + // 1: title
                "'SUMMARY' TEXT);"); // 2: summary
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VEHICLE_SERVICE_CHECKPOINT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VehicleServiceCheckpoint entity) {
        // The statement is reused and null title or summary are left unbound. Clearing keeps them
        // NULL instead of the previous row's values.
        stmt.clearBindings();
        // Bound unconditionally. Android's bindString rejects null with IllegalArgumentException,
        // so every checkpoint needs an identifier before insert or update.
        stmt.bindString(1, entity.getUniqueIdentifier());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
    }

    @Override
    protected void attachEntity(VehicleServiceCheckpoint entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // No isNull check is needed because the NOT NULL key column always holds a value.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VehicleServiceCheckpoint readEntity(Cursor cursor, int offset) {
        // The key is read directly, while title and summary go through isNull so missing text
        // comes back as null.
        VehicleServiceCheckpoint entity = new VehicleServiceCheckpoint( //
            cursor.getString(offset + 0), // uniqueIdentifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // summary
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VehicleServiceCheckpoint entity, int offset) {
        entity.setUniqueIdentifier(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(VehicleServiceCheckpoint entity, long rowId) {
        // The SQLite row id is ignored, since the key is the identifier the caller already set on
        // the entity.
        return entity.getUniqueIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VehicleServiceCheckpoint entity) {
        if(entity != null) {
            return entity.getUniqueIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
