/*
 * Maps OwnedVehicleComponentService objects to and from the OWNED_VEHICLE_COMPONENT_SERVICE table
 * for greenDAO's AbstractDao. bindValues writes a row and readEntity and readKey read one back,
 * all by the column ordinals declared in Properties. The DaoSession given to the second
 * constructor is kept for three uses: attaching it to entities, fetching OwnedVehicleDao for
 * joined columns, and resolving the vehicle in deep loads. The deep methods share one cached
 * SELECT that left-joins each service row to its OWNED_VEHICLE row. getSelectDeep fixes the column
 * order of that result and loadCurrentDeep reads it back in the same order.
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
 * DAO for table "OWNED_VEHICLE_COMPONENT_SERVICE".
 */
public class OwnedVehicleComponentServiceDao extends AbstractDao<OwnedVehicleComponentService, Long> {

    /**
     * Must match the table name quoted in createTable, dropTable and the deep SELECT; renaming one
     * without the others breaks those statements.
     */
    public static final String TABLENAME = "OWNED_VEHICLE_COMPONENT_SERVICE";

    /**
     * Properties of entity OwnedVehicleComponentService.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its readEntity offset;
         * bindValues uses ordinal plus one because SQLite bind indexes start at 1, so Id (0) binds
         * at 1 and OwnedVehicleId (7) at 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as INTEGER epoch milliseconds: bindValues writes getTime() and readEntity wraps
         * the number back in a new Date.
         */
        public final static Property DoneOn = new Property(1, Date.class, "doneOn", false, "DONE_ON");
        public final static Property Mileage = new Property(2, Double.class, "mileage", false, "MILEAGE");
        public final static Property Months = new Property(3, Integer.class, "months", false, "MONTHS");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Summary = new Property(5, String.class, "summary", false, "SUMMARY");
        public final static Property TaskIdentifier = new Property(6, String.class, "taskIdentifier", false, "TASK_IDENTIFIER");
        public final static Property OwnedVehicleId = new Property(7, Long.class, "ownedVehicleId", false, "OWNED_VEHICLE_ID");
    }

    /**
     * Stays null when the one-argument constructor is used; getSelectDeep and loadCurrentDeep call
     * it directly and then throw NullPointerException.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryOwnedVehicle_ComponentsServices and then reused for every call,
     * with each thread getting its own copy through forCurrentThread.
     */
    private Query<OwnedVehicleComponentService> ownedVehicle_ComponentsServicesQuery;
    /**
     * Cached deep SELECT text; null until getSelectDeep first runs.
     */
    private String selectDeep;

    public OwnedVehicleComponentServiceDao(DaoConfig config) {
        super(config);
    }
    
    public OwnedVehicleComponentServiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true SQLite skips creation when the table already exists; with false an
        // existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the id an alias for SQLite's rowid, which is the value
        // updateKeyAfterInsert copies back onto the entity.
        db.execSQL("CREATE TABLE " + constraint + "'OWNED_VEHICLE_COMPONENT_SERVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DONE_ON' INTEGER," + // 1: doneOn
                "'MILEAGE' REAL," + // 2: mileage
                "'MONTHS' INTEGER," + // 3: months
                "'NAME' TEXT," + // 4: name
                "'SUMMARY' TEXT," + // 5: summary
                "'TASK_IDENTIFIER' TEXT," + // 6: taskIdentifier
                "'OWNED_VEHICLE_ID' INTEGER);"); // 7: ownedVehicleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OWNED_VEHICLE_COMPONENT_SERVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OwnedVehicleComponentService entity) {
        // The statement is reused across entities and null fields below are simply not bound;
        // clearing first resets every slot to NULL so a null field cannot carry over the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, which on insert lets SQLite assign the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date doneOn = entity.getDoneOn();
        if (doneOn != null) {
            stmt.bindLong(2, doneOn.getTime());
        }
 
        Double mileage = entity.getMileage();
        if (mileage != null) {
            stmt.bindDouble(3, mileage);
        }
 
        Integer months = entity.getMonths();
        if (months != null) {
            // The Integer widens to the long that bindLong takes; readEntity narrows it back with
            // getInt.
            stmt.bindLong(4, months);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(6, summary);
        }
 
        String taskIdentifier = entity.getTaskIdentifier();
        if (taskIdentifier != null) {
            stmt.bindString(7, taskIdentifier);
        }
 
        Long ownedVehicleId = entity.getOwnedVehicleId();
        if (ownedVehicleId != null) {
            stmt.bindLong(8, ownedVehicleId);
        }
    }

    @Override
    protected void attachEntity(OwnedVehicleComponentService entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session so its relation getters and its delete, update and
        // refresh calls can reach the database.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so offset points at it whether the
        // block starts at 0 or further along a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OwnedVehicleComponentService readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because getLong or getDouble could turn SQL NULL
        // into 0; a NULL mileage therefore stays a null Double.
        OwnedVehicleComponentService entity = new OwnedVehicleComponentService( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // doneOn
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // mileage
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // months
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // summary
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // taskIdentifier
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // ownedVehicleId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OwnedVehicleComponentService entity, int offset) {
        // Refills an existing instance in the same column order as the constructor above, as used
        // when an entity is refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDoneOn(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setMileage(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setMonths(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSummary(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTaskIdentifier(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOwnedVehicleId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OwnedVehicleComponentService entity, long rowId) {
        // rowId is what SQLite assigned to the INTEGER PRIMARY KEY, so after an insert with a null
        // id the entity holds its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OwnedVehicleComponentService entity) {
        // A null entity yields a null key instead of an exception.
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
    
    /** Internal query to resolve the "componentsServices" to-many relationship of OwnedVehicle. */
    public List<OwnedVehicleComponentService> _queryOwnedVehicle_ComponentsServices(Long ownedVehicleId) {
        // The query is built lazily under the DAO's monitor so concurrent first calls build it
        // once; the null in eq is only a placeholder for parameter 0.
        synchronized (this) {
            if (ownedVehicle_ComponentsServicesQuery == null) {
                QueryBuilder<OwnedVehicleComponentService> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OwnedVehicleId.eq(null));
                ownedVehicle_ComponentsServicesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread instance, so setting parameter 0 cannot change a
        // query another thread is running. Example: ownedVehicleId 12 lists every row whose
        // OWNED_VEHICLE_ID is 12.
        Query<OwnedVehicleComponentService> query = ownedVehicle_ComponentsServicesQuery.forCurrentThread();
        query.setParameter(0, ownedVehicleId);
        return query.list();
    }

    /**
     * Builds the SELECT once and caches it; the text ends with a space so callers can append a
     * WHERE clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Own columns come first under alias T, then the vehicle's under T0; loadCurrentDeep
            // relies on exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOwnedVehicleDao().getAllColumns());
            builder.append(" FROM OWNED_VEHICLE_COMPONENT_SERVICE T");
            // LEFT JOIN keeps services whose OWNED_VEHICLE_ID is null or matches no vehicle; for
            // those rows every T0 column comes back NULL.
            builder.append(" LEFT JOIN OWNED_VEHICLE T0 ON T.'OWNED_VEHICLE_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected OwnedVehicleComponentService loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this entity from column 0; the lock flag tells greenDAO whether to lock its
        // identity scope for this single row.
        OwnedVehicleComponentService entity = loadCurrent(cursor, 0, lock);
        // The vehicle's columns start right after this table's eight, so at index 8.
        int offset = getAllColumns().length;

        // loadCurrentOther reads the joined block with OwnedVehicleDao's own column layout
        // starting at that offset.
        OwnedVehicle ownedVehicle = loadCurrentOther(daoSession.getOwnedVehicleDao(), cursor, offset);
        entity.setOwnedVehicle(ownedVehicle);

        return entity;    
    }

    public OwnedVehicleComponentService loadDeep(Long key) {
        // Deep loading works only with a single-column primary key; assertSinglePk fails
        // otherwise.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T.'_id'=? so the single key string below fills the one placeholder.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // Example: key 42 runs the deep SELECT with WHERE T.'_id'=? bound to "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null; a second row under a primary-key match throws rather than
            // silently picking one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this lone row is loaded outside any batch lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the exception above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new OwnedVehicleComponentService objects. */
    public List<OwnedVehicleComponentService> loadAllDeepFromCursor(Cursor cursor) {
        // Sizing the list by row count avoids regrowth; an empty cursor skips the lock and the
        // loop and returns an empty list.
        int count = cursor.getCount();
        List<OwnedVehicleComponentService> list = new ArrayList<OwnedVehicleComponentService>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count entries,
            // which is why each row is loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Takes ownership of the cursor and closes it whether reading succeeds or fails, so callers
     * must not use it afterwards.
     */
    protected List<OwnedVehicleComponentService> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<OwnedVehicleComponentService> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the SELECT's trailing space, so it must supply
        // its own WHERE keyword and name columns through T or T0, for example queryDeep("WHERE
        // T.'MILEAGE' > ?", "1000").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
