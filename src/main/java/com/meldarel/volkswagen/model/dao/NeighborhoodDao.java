/*
 * Maps Neighborhood objects to and from the NEIGHBORHOOD table through greenDAO's AbstractDao,
 * binding and reading the id, name and zip code key by column position. It also returns the
 * name-sorted neighborhoods for one zip code key. It keeps no session and does not override
 * attachEntity, which matches Neighborhood having no relation getters or session fields.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "NEIGHBORHOOD".
 */
public class NeighborhoodDao extends AbstractDao<Neighborhood, Long> {

    public static final String TABLENAME = "NEIGHBORHOOD";

    /**
     * Properties of entity Neighborhood.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are the cursor positions read below. bindValues uses ordinal plus one because
         * statement parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ZipCodeId = new Property(2, Long.class, "zipCodeId", false, "ZIP_CODE_ID");
    }

    private Query<Neighborhood> zipCode_NeighborhoodsQuery;

    public NeighborhoodDao(DaoConfig config) {
        super(config);
    }

    public NeighborhoodDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ZIP_CODE_ID is a plain INTEGER with no foreign key constraint, so the database itself
        // never checks it against any zip code row.
        db.execSQL("CREATE TABLE " + constraint + "'NEIGHBORHOOD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'ZIP_CODE_ID' INTEGER);"); // 2: zipCodeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEIGHBORHOOD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Neighborhood entity) {
        // The statement is reused and null fields are skipped below. Without clearing, a null name
        // would keep the previous entity's bound value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long zipCodeId = entity.getZipCodeId();
        if (zipCodeId != null) {
            stmt.bindLong(3, zipCodeId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor; it is 0 for a query on this
        // table alone.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Neighborhood readEntity(Cursor cursor, int offset) {
        Neighborhood entity = new Neighborhood( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // zipCodeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Neighborhood entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setZipCodeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Neighborhood entity, long rowId) {
        // The SQLite rowid becomes the id, since '_id' INTEGER PRIMARY KEY aliases it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Neighborhood entity) {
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
    
    /** Internal query to resolve the "neighborhoods" to-many relationship of ZipCode. */
    public List<Neighborhood> _queryZipCode_Neighborhoods(Long zipCodeId) {
        // Only the one-time build of the shared query is locked. A null placeholder stands in for
        // the zip code key until setParameter supplies it.
        synchronized (this) {
            if (zipCode_NeighborhoodsQuery == null) {
                QueryBuilder<Neighborhood> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ZipCodeId.eq(null));
                // Raw ORDER BY on NAME ascending. For the names "Centro" and "Alto", the list
                // comes back as Alto, then Centro.
                queryBuilder.orderRaw("NAME ASC");
                zipCode_NeighborhoodsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so concurrent callers can each set their own zip code key
        // on parameter 0.
        Query<Neighborhood> query = zipCode_NeighborhoodsQuery.forCurrentThread();
        query.setParameter(0, zipCodeId);
        return query.list();
    }

}
