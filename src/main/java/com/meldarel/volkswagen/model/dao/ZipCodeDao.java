/*
 * Maps ZipCode objects to the ZIP_CODE table of four columns: an integer _id key plus text unique
 * identifier, code and city unique identifier. Property indexes 0 to 3 match the cursor offsets,
 * and bind positions are those indexes plus one. Besides the plain row mapping it answers City's
 * zip code list: the link to a city is the city's unique identifier text, not its numeric id, and
 * _queryCity_ZipCodes builds that lookup once and reuses it on every thread.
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
 * DAO for table "ZIP_CODE".
 */
public class ZipCodeDao extends AbstractDao<ZipCode, Long> {

    public static final String TABLENAME = "ZIP_CODE";

    /**
     * Properties of entity ZipCode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UniqueIdentifier = new Property(1, String.class, "uniqueIdentifier", false, "UNIQUE_IDENTIFIER");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property CityUniqueIdentifier = new Property(3, String.class, "cityUniqueIdentifier", false, "CITY_UNIQUE_IDENTIFIER");
    }

    private DaoSession daoSession;

    /**
     * Built lazily on first use and then shared; guarded by this DAO's monitor.
     */
    private Query<ZipCode> city_ZipCodesQuery;

    public ZipCodeDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeping the session here is what lets attachEntity give loaded zip codes a working
     * getNeighborhoods, delete, update and refresh; the single-argument constructor leaves it
     * null.
     */
    public ZipCodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ZIP_CODE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UNIQUE_IDENTIFIER' TEXT," + // 1: uniqueIdentifier
                "'CODE' TEXT," + // 2: code
                "'CITY_UNIQUE_IDENTIFIER' TEXT);"); // 3: cityUniqueIdentifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZIP_CODE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ZipCode entity) {
        // The statement is reused across inserts and only non-null fields are bound below, so
        // clearing makes every skipped field NULL instead of the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Without an id, _id stays unbound and SQLite picks the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uniqueIdentifier = entity.getUniqueIdentifier();
        if (uniqueIdentifier != null) {
            stmt.bindString(2, uniqueIdentifier);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        String cityUniqueIdentifier = entity.getCityUniqueIdentifier();
        if (cityUniqueIdentifier != null) {
            stmt.bindString(4, cityUniqueIdentifier);
        }
    }

    @Override
    protected void attachEntity(ZipCode entity) {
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
    public ZipCode readEntity(Cursor cursor, int offset) {
        // Columns are read from offset to offset + 3, so with offset 4 the unique identifier is at
        // column 5; a NULL column becomes a null field.
        ZipCode entity = new ZipCode( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uniqueIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // cityUniqueIdentifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ZipCode entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUniqueIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCityUniqueIdentifier(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ZipCode entity, long rowId) {
        // Puts the rowid on the entity so later update, delete or refresh calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ZipCode entity) {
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
    
    /** Internal query to resolve the "zipCodes" to-many relationship of City. */
    public List<ZipCode> _queryCity_ZipCodes(String cityUniqueIdentifier) {
        // Synchronized so two threads asking at once build the query only once.
        synchronized (this) {
            if (city_ZipCodesQuery == null) {
                QueryBuilder<ZipCode> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, replaced on each call below; matching
                // runs on the city identifier text.
                queryBuilder.where(Properties.CityUniqueIdentifier.eq(null));
                // CODE is a TEXT column, so the list is ordered by string comparison, not by
                // numeric value.
                queryBuilder.orderRaw("CODE ASC");
                city_ZipCodesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here does not
        // disturb a call running on another thread.
        Query<ZipCode> query = city_ZipCodesQuery.forCurrentThread();
        query.setParameter(0, cityUniqueIdentifier);
        return query.list();
    }

}
