/*
 * Maps YearModel objects to the YEAR_MODEL table, which has an integer _id key and a nullable YEAR
 * column. Column order is fixed at index 0 for id and 1 for year, and that order drives the
 * Properties, the bind positions (1 and 2) and the cursor reads. Entities read or inserted through
 * the DAO are attached to the session, which lets YearModel resolve its vehicle list and run
 * delete, update and refresh.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "YEAR_MODEL".
 */
public class YearModelDao extends AbstractDao<YearModel, Long> {

    public static final String TABLENAME = "YEAR_MODEL";

    /**
     * Properties of entity YearModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Year = new Property(1, Integer.class, "year", false, "YEAR");
    }

    private DaoSession daoSession;

    public YearModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor keeps the session; with the other one attachEntity hands null to the
     * entity, leaving it detached.
     */
    public YearModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'YEAR_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'YEAR' INTEGER);"); // 1: year
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'YEAR_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, YearModel entity) {
        // Clearing first matters because the statement is reused: a null field is simply skipped
        // below, so it must be NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer year = entity.getYear();
        if (year != null) {
            stmt.bindLong(2, year);
        }
    }

    @Override
    protected void attachEntity(YearModel entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public YearModel readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the row; with offset 3, id comes from
        // column 3 and year from column 4.
        YearModel entity = new YearModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // year
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, YearModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(YearModel entity, long rowId) {
        // Writes the new rowid back, so YearModel.create returns an entity whose id is already
        // set.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(YearModel entity) {
        if(entity != null) {
            return entity.getId();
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
