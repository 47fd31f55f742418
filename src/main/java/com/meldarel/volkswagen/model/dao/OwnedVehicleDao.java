/*
 * Maps OwnedVehicle objects to the OWNED_VEHICLE table for greenDAO, writing rows with bindValues
 * and reading them with readEntity and readKey by the ordinals in Properties. Each row carries
 * three foreign keys, USER_ID, VEHICLE_ID and OWNER_ID, which the deep methods resolve in one
 * statement by left-joining USER, VEHICLE and OWNER. getSelectDeep fixes the column order of that
 * join and loadCurrentDeep walks the same order with a running offset, so the two must change
 * together. The stored DaoSession supplies the three other DAOs and is handed to entities through
 * attachEntity.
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
import java.util.List;

/**
 * DAO for table "OWNED_VEHICLE".
 */
public class OwnedVehicleDao extends AbstractDao<OwnedVehicle, Long> {

    /**
     * Must match the name quoted in createTable, dropTable and the FROM clause of the deep SELECT.
     */
    public static final String TABLENAME = "OWNED_VEHICLE";

    /**
     * Properties of entity OwnedVehicle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are column positions in createTable and readEntity offsets; bindValues
         * uses ordinal plus one, so OwnerId (5) binds at 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChassisIdentifier = new Property(1, String.class, "chassisIdentifier", false, "CHASSIS_IDENTIFIER");
        public final static Property Mileage = new Property(2, Double.class, "mileage", false, "MILEAGE");
        /**
         * USER_ID, VEHICLE_ID and OWNER_ID are plain INTEGER columns with no SQL constraint; only
         * the deep joins below match them against another table's _id.
         */
        public final static Property UserId = new Property(3, Long.class, "userId", false, "USER_ID");
        public final static Property VehicleId = new Property(4, Long.class, "vehicleId", false, "VEHICLE_ID");
        public final static Property OwnerId = new Property(5, Long.class, "ownerId", false, "OWNER_ID");
    }

    /**
     * Null when built with the one-argument constructor; getSelectDeep and loadCurrentDeep then
     * fail on their first call.
     */
    private DaoSession daoSession;

    /**
     * Lazily built query shared by all callers and copied per thread before its parameter is set.
     */
    private Query<OwnedVehicle> vehicle_OwnedVehicleListQuery;
    private String selectDeep;

    public OwnedVehicleDao(DaoConfig config) {
        super(config);
    }
    
    public OwnedVehicleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, which updateKeyAfterInsert writes back
        // to the entity.
        db.execSQL("CREATE TABLE " + constraint + "'OWNED_VEHICLE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CHASSIS_IDENTIFIER' TEXT," + // 1: chassisIdentifier
                "'MILEAGE' REAL," + // 2: mileage
                "'USER_ID' INTEGER," + // 3: userId
                "'VEHICLE_ID' INTEGER," + // 4: vehicleId
                "'OWNER_ID' INTEGER);"); // 5: ownerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OWNED_VEHICLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OwnedVehicle entity) {
        // Clearing first returns every slot to NULL, since null fields below are skipped rather
        // than bound and would otherwise keep values from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String chassisIdentifier = entity.getChassisIdentifier();
        if (chassisIdentifier != null) {
            stmt.bindString(2, chassisIdentifier);
        }
 
        Double mileage = entity.getMileage();
        // Mileage is stored as REAL and read back with getDouble.
        if (mileage != null) {
            stmt.bindDouble(3, mileage);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
 
        Long vehicleId = entity.getVehicleId();
        if (vehicleId != null) {
            stmt.bindLong(5, vehicleId);
        }
 
        Long ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(6, ownerId);
        }
    }

    @Override
    protected void attachEntity(OwnedVehicle entity) {
        super.attachEntity(entity);
        // Lets the entity resolve its user, vehicle and owner and run its own delete, update and
        // refresh through this session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the start of this entity's block, wherever that block sits in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OwnedVehicle readEntity(Cursor cursor, int offset) {
        // isNull is checked per column so SQL NULLs become null fields instead of zeros.
        OwnedVehicle entity = new OwnedVehicle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // chassisIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // mileage
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // vehicleId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // ownerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OwnedVehicle entity, int offset) {
        // Overwrites every field of an existing instance in constructor order, as used by refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChassisIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMileage(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setVehicleId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setOwnerId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OwnedVehicle entity, long rowId) {
        // The returned rowId becomes the entity's key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OwnedVehicle entity) {
        // Returns null for a null entity instead of throwing.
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
    
    /** Internal query to resolve the "ownedVehicleList" to-many relationship of Vehicle. */
    public List<OwnedVehicle> _queryVehicle_OwnedVehicleList(Long vehicleId) {
        // Synchronized lazy build so the query is created once; null is a placeholder replaced per
        // call.
        synchronized (this) {
            if (vehicle_OwnedVehicleListQuery == null) {
                QueryBuilder<OwnedVehicle> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.VehicleId.eq(null));
                vehicle_OwnedVehicleListQuery = queryBuilder.build();
            }
        }
        // Example: vehicleId 7 returns every owned vehicle whose VEHICLE_ID is 7, using this
        // thread's copy of the query.
        Query<OwnedVehicle> query = vehicle_OwnedVehicleListQuery.forCurrentThread();
        query.setParameter(0, vehicleId);
        return query.list();
    }

    /**
     * Cached after the first call; the trailing space lets a WHERE clause follow immediately.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column order is T (own), T0 (user), T1 (vehicle), T2 (owner); loadCurrentDeep reads
            // the blocks in this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getVehicleDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getOwnerDao().getAllColumns());
            builder.append(" FROM OWNED_VEHICLE T");
            // LEFT JOINs keep an owned vehicle even when a referenced user, vehicle or owner row
            // is missing; that block's columns are then NULL.
            builder.append(" LEFT JOIN USER T0 ON T.'USER_ID'=T0.'_id'");
            builder.append(" LEFT JOIN VEHICLE T1 ON T.'VEHICLE_ID'=T1.'_id'");
            builder.append(" LEFT JOIN OWNER T2 ON T.'OWNER_ID'=T2.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected OwnedVehicle loadCurrentDeep(Cursor cursor, boolean lock) {
        OwnedVehicle entity = loadCurrent(cursor, 0, lock);
        // Own columns occupy 0 to 5, so the user block starts at 6.
        int offset = getAllColumns().length;

        User user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        entity.setUser(user);
        // Each step adds the previous block's column count; for example, if USER had 4 columns the
        // vehicle block would begin at 6 + 4 = 10.
        offset += daoSession.getUserDao().getAllColumns().length;

        Vehicle vehicle = loadCurrentOther(daoSession.getVehicleDao(), cursor, offset);
        entity.setVehicle(vehicle);
        offset += daoSession.getVehicleDao().getAllColumns().length;

        // Owner is the last block, so the offset needs no further advance.
        Owner owner = loadCurrentOther(daoSession.getOwnerDao(), cursor, offset);
        entity.setOwner(owner);

        return entity;    
    }

    public OwnedVehicle loadDeep(Long key) {
        // Fails unless the entity has exactly one primary-key column.
        assertSinglePk();
        // A null key returns null with no query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds T.'_id'=? so the key string below is the only argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty result returns null, and more than one row throws instead of choosing.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Lock true because this single row is not inside a batch lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on success, on empty result and on the exception alike.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new OwnedVehicle objects. */
    public List<OwnedVehicle> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor skips locking and returns an empty list.
        int count = cursor.getCount();
        List<OwnedVehicle> list = new ArrayList<OwnedVehicle>(count);
        
        if (cursor.moveToFirst()) {
            // One lock and one reservation cover the whole batch, so rows are loaded with lock
            // false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Released in finally so a failing row does not leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<OwnedVehicle> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor after reading, even on failure; the caller gives up the cursor.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<OwnedVehicle> queryDeep(String where, String... selectionArg) {
        // The caller's text follows the SELECT directly and must start with WHERE and use the T,
        // T0, T1 or T2 aliases, for example queryDeep("WHERE T.'VEHICLE_ID'=?", "3").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
