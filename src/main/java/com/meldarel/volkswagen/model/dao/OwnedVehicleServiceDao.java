/*
 * Maps OwnedVehicleService to the OWNED_VEHICLE_SERVICE table for greenDAO. The seven columns keep
 * the same order in Properties, createTable, bindValues and readEntity, which is the invariant
 * that lets the statement indexes and cursor offsets line up. attachEntity hands the session to
 * each entity so that its lazy relations work. _queryOwnedVehicle_Services resolves a vehicle's
 * services in mileage order. The deep-load methods left join OWNED_VEHICLE so that the to-one
 * vehicle is filled in from the same cursor.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "OWNED_VEHICLE_SERVICE".
 */
public class OwnedVehicleServiceDao extends AbstractDao<OwnedVehicleService, Long> {

    public static final String TABLENAME = "OWNED_VEHICLE_SERVICE";

    /**
     * Properties of entity OwnedVehicleService.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal, which must match the column order
         * in createTable and the cursor offsets in readEntity; Id is the primary key and maps to
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DoneOn = new Property(1, Date.class, "doneOn", false, "DONE_ON");
        public final static Property Mileage = new Property(2, Double.class, "mileage", false, "MILEAGE");
        public final static Property Months = new Property(3, Integer.class, "months", false, "MONTHS");
        public final static Property RegisteredMileage = new Property(4, Double.class, "registeredMileage", false, "REGISTERED_MILEAGE");
        public final static Property Note = new Property(5, String.class, "note", false, "NOTE");
        public final static Property OwnedVehicleId = new Property(6, Long.class, "ownedVehicleId", false, "OWNED_VEHICLE_ID");
    }

    private DaoSession daoSession;

    /**
     * Built once on first use and reused for every vehicle id.
     */
    private Query<OwnedVehicleService> ownedVehicle_ServicesQuery;

    public OwnedVehicleServiceDao(DaoConfig config) {
        super(config);
    }
    
    public OwnedVehicleServiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so creating the table
        // again does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Date is stored as INTEGER and the mileages as REAL; there are no NOT NULL constraints,
        // matching the nullable wrapper fields.
        db.execSQL("CREATE TABLE " + constraint + "'OWNED_VEHICLE_SERVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DONE_ON' INTEGER," + // 1: doneOn
                "'MILEAGE' REAL," + // 2: mileage
                "'MONTHS' INTEGER," + // 3: months
                "'REGISTERED_MILEAGE' REAL," + // 4: registeredMileage
                "'NOTE' TEXT," + // 5: note
                "'OWNED_VEHICLE_ID' INTEGER);"); // 6: ownedVehicleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OWNED_VEHICLE_SERVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OwnedVehicleService entity) {
        // Clearing first makes each null field end up as SQL NULL instead of keeping a value bound
        // for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes are 1-based, so each bind index is the property ordinal plus one.
            stmt.bindLong(1, id);
        }
 
        Date doneOn = entity.getDoneOn();
        if (doneOn != null) {
            // Stored as epoch milliseconds; readEntity reverses this with new Date(long).
            stmt.bindLong(2, doneOn.getTime());
        }
 
        Double mileage = entity.getMileage();
        if (mileage != null) {
            stmt.bindDouble(3, mileage);
        }
 
        Integer months = entity.getMonths();
        if (months != null) {
            stmt.bindLong(4, months);
        }
 
        Double registeredMileage = entity.getRegisteredMileage();
        if (registeredMileage != null) {
            stmt.bindDouble(5, registeredMileage);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
 
        Long ownedVehicleId = entity.getOwnedVehicleId();
        if (ownedVehicleId != null) {
            stmt.bindLong(7, ownedVehicleId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(OwnedVehicleService entity) {
        super.attachEntity(entity);
        // Gives the entity its session, without which its relation getters and
        // delete/update/refresh throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OwnedVehicleService readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader parse the entity's columns inside a wider joined cursor;
        // deep loading reads them at offset 0.
        OwnedVehicleService entity = new OwnedVehicleService( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // doneOn
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // mileage
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // months
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // registeredMileage
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // note
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // ownedVehicleId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OwnedVehicleService entity, int offset) {
        // Used to refresh an existing object; it overwrites every field, so a NULL column clears a
        // field set earlier.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDoneOn(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setMileage(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setMonths(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRegisteredMileage(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOwnedVehicleId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OwnedVehicleService entity, long rowId) {
        // The row id SQLite returns after insert becomes the entity id, because _id is declared
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OwnedVehicleService entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true permits update() on entities of this type.
        return true;
    }
    
    /** Internal query to resolve the "ownedVehicle_Services" to-many relationship of OwnedVehicle. */
    public List<OwnedVehicleService> _queryOwnedVehicle_Services(Long ownedVehicleId) {
        synchronized (this) {
            if (ownedVehicle_ServicesQuery == null) {
                QueryBuilder<OwnedVehicleService> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0, which each call replaces with the vehicle
                // id; rows come back by ascending MILEAGE.
                queryBuilder.where(Properties.OwnedVehicleId.eq(null));
                queryBuilder.orderRaw("MILEAGE ASC");
                ownedVehicle_ServicesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setParameter does not
        // affect other threads using the shared built query.
        Query<OwnedVehicleService> query = ownedVehicle_ServicesQuery.forCurrentThread();
        query.setParameter(0, ownedVehicleId);
        return query.list();
    }

    private String selectDeep;

    /**
     * Cached after the first call: the columns of T, then the columns of T0. The left join keeps
     * services that have no matching vehicle, and the trailing space lets a WHERE clause be
     * appended directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOwnedVehicleDao().getAllColumns());
            builder.append(" FROM OWNED_VEHICLE_SERVICE T");
            builder.append(" LEFT JOIN OWNED_VEHICLE T0 ON T.'OWNED_VEHICLE_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected OwnedVehicleService loadCurrentDeep(Cursor cursor, boolean lock) {
        OwnedVehicleService entity = loadCurrent(cursor, 0, lock);
        // The vehicle's columns start right after this table's columns, at offset 7 given the
        // seven properties above.
        int offset = getAllColumns().length;

        OwnedVehicle ownedVehicle = loadCurrentOther(daoSession.getOwnedVehicleDao(), cursor, offset);
        entity.setOwnedVehicle(ownedVehicle);

        return entity;    
    }

    public OwnedVehicleService loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on the primary key column of T with a placeholder, which the
        // key fills as a string argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true because this single row is loaded outside any identity-scope lock held
            // by this method.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new OwnedVehicleService objects. */
    public List<OwnedVehicleService> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<OwnedVehicleService> list = new ArrayList<OwnedVehicleService>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked for the whole batch and sized for count rows. The
            // unlock in finally runs even if one row fails, and each row is loaded with lock=false
            // because the scope is already held.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
	
    /**
     * The cursor is closed even when reading throws.
     */
    protected List<OwnedVehicleService> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<OwnedVehicleService> queryDeep(String where, String... selectionArg) {
        // The where text follows the cached select directly, so callers pass a full clause such as
        // "WHERE T.MILEAGE > ?" and must use the T and T0 aliases.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
