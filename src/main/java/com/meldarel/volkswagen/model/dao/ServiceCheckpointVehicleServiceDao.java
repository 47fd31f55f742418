/*
 * Maps ServiceCheckpointVehicleService entities to the SERVICE_CHECKPOINT_VEHICLE_SERVICE table on
 * greenDAO's AbstractDao. It creates and drops the table, binds the three fields into statements,
 * reads them back from cursor offsets and copies the SQLite row id into new entities after insert.
 * It also serves OwnedVehicleService's checkpoints list through a cached query filtered on
 * OWNED_VEHICLE_SERVICE_ID. The deep-load methods join OWNED_VEHICLE_SERVICE and
 * VEHICLE_SERVICE_CHECKPOINT in one SELECT and split each row by column offsets into the link
 * entity and its two targets. Both the deep SQL and the relation query are built once, lazily, and
 * the deep loads need the DaoSession from the two-argument constructor.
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
 * DAO for table "SERVICE_CHECKPOINT_VEHICLE_SERVICE".
 */
public class ServiceCheckpointVehicleServiceDao extends AbstractDao<ServiceCheckpointVehicleService, Long> {

    public static final String TABLENAME = "SERVICE_CHECKPOINT_VEHICLE_SERVICE";

    /**
     * Properties of entity ServiceCheckpointVehicleService.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position: bindValues binds at ordinal + 1 and readEntity reads
         * at offset + ordinal, so createTable and both methods must keep this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnedVehicleServiceId = new Property(1, Long.class, "ownedVehicleServiceId", false, "OWNED_VEHICLE_SERVICE_ID");
        /**
         * A TEXT column holding the checkpoint's unique identifier rather than a numeric row id.
         */
        public final static Property VehicleServiceCheckpointUniqueIdentifier = new Property(2, String.class, "vehicleServiceCheckpointUniqueIdentifier", false, "VEHICLE_SERVICE_CHECKPOINT_UNIQUE_IDENTIFIER");
    }

    /**
     * Null when the one-argument constructor is used; deep loading and attaching entities then
     * have no session to work with.
     */
    private DaoSession daoSession;

    /**
     * Built on the first relation lookup and then reused for every later call.
     */
    private Query<ServiceCheckpointVehicleService> ownedVehicleService_CheckpointsQuery;
    /**
     * Cached join SQL, built by getSelectDeep on first use.
     */
    private String selectDeep;

    public ServiceCheckpointVehicleServiceDao(DaoConfig config) {
        super(config);
    }
    
    public ServiceCheckpointVehicleServiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY lets SQLite assign the key when an insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "'SERVICE_CHECKPOINT_VEHICLE_SERVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OWNED_VEHICLE_SERVICE_ID' INTEGER," + // 1: ownedVehicleServiceId
                "'VEHICLE_SERVICE_CHECKPOINT_UNIQUE_IDENTIFIER' TEXT);"); // 2: vehicleServiceCheckpointUniqueIdentifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SERVICE_CHECKPOINT_VEHICLE_SERVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ServiceCheckpointVehicleService entity) {
        // The statement is reused, and null fields below are skipped, so clearing first makes a
        // skipped slot NULL instead of the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long ownedVehicleServiceId = entity.getOwnedVehicleServiceId();
        if (ownedVehicleServiceId != null) {
            stmt.bindLong(2, ownedVehicleServiceId);
        }
 
        String vehicleServiceCheckpointUniqueIdentifier = entity.getVehicleServiceCheckpointUniqueIdentifier();
        if (vehicleServiceCheckpointUniqueIdentifier != null) {
            // For an entity (id null, 12, "abc"), slot 1 stays NULL so SQLite picks the key, slot
            // 2 gets 12 and slot 3 gets "abc".
            stmt.bindString(3, vehicleServiceCheckpointUniqueIdentifier);
        }
    }

    @Override
    protected void attachEntity(ServiceCheckpointVehicleService entity) {
        super.attachEntity(entity);
        // Attaching gives the entity the session, so its lazy relation getters and delete, update
        // and refresh can run.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, so it sits at offset + 0 in both plain and joined
        // rows.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ServiceCheckpointVehicleService readEntity(Cursor cursor, int offset) {
        // isNull checks keep SQL NULL as Java null instead of 0 or an empty string.
        ServiceCheckpointVehicleService entity = new ServiceCheckpointVehicleService( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownedVehicleServiceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // vehicleServiceCheckpointUniqueIdentifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ServiceCheckpointVehicleService entity, int offset) {
        // Refills an existing instance in place, with the same positions and null handling as the
        // creating overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnedVehicleServiceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setVehicleServiceCheckpointUniqueIdentifier(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ServiceCheckpointVehicleService entity, long rowId) {
        // Writes the SQLite row id back, so an inserted entity has its key immediately.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ServiceCheckpointVehicleService entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class these rows can be updated.
        return true;
    }
    
    /** Internal query to resolve the "checkpoints" to-many relationship of OwnedVehicleService. */
    public List<ServiceCheckpointVehicleService> _queryOwnedVehicleService_Checkpoints(Long ownedVehicleServiceId) {
        // Synchronizing on the DAO makes concurrent first callers build the query only once.
        synchronized (this) {
            if (ownedVehicleService_CheckpointsQuery == null) {
                QueryBuilder<ServiceCheckpointVehicleService> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OwnedVehicleServiceId.eq(null));
                ownedVehicleService_CheckpointsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting the
        // parameter here does not change what another thread is running.
        Query<ServiceCheckpointVehicleService> query = ownedVehicleService_CheckpointsQuery.forCurrentThread();
        // Parameter 0 is the value compared with OWNED_VEHICLE_SERVICE_ID, so each call lists the
        // rows of the given owned vehicle service.
        query.setParameter(0, ownedVehicleServiceId);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces "SELECT T.<3 own columns>,T0.<owned vehicle service columns>,T1.<checkpoint
            // columns> FROM ... " with two LEFT JOINs, so rows without a match on either side are
            // still returned. The trailing space lets WHERE text follow directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOwnedVehicleServiceDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getVehicleServiceCheckpointDao().getAllColumns());
            builder.append(" FROM SERVICE_CHECKPOINT_VEHICLE_SERVICE T");
            builder.append(" LEFT JOIN OWNED_VEHICLE_SERVICE T0 ON T.'OWNED_VEHICLE_SERVICE_ID'=T0.'_id'");
            // This join compares the stored identifier text with UNIQUE_IDENTIFIER, matching how
            // the entity's getVehicleServiceCheckpoint resolves by that string.
            builder.append(" LEFT JOIN VEHICLE_SERVICE_CHECKPOINT T1 ON T.'VEHICLE_SERVICE_CHECKPOINT_UNIQUE_IDENTIFIER'=T1.'UNIQUE_IDENTIFIER'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ServiceCheckpointVehicleService loadCurrentDeep(Cursor cursor, boolean lock) {
        // The entity's three columns come first, so the owned vehicle service starts at index 3.
        // The checkpoint starts after that, at 3 plus the owned vehicle service's column count,
        // which is why offset grows before the second read.
        ServiceCheckpointVehicleService entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        OwnedVehicleService ownedVehicleService = loadCurrentOther(daoSession.getOwnedVehicleServiceDao(), cursor, offset);
        entity.setOwnedVehicleService(ownedVehicleService);
        offset += daoSession.getOwnedVehicleServiceDao().getAllColumns().length;

        VehicleServiceCheckpoint vehicleServiceCheckpoint = loadCurrentOther(daoSession.getVehicleServiceCheckpointDao(), cursor, offset);
        entity.setVehicleServiceCheckpoint(vehicleServiceCheckpoint);

        return entity;    
    }

    public ServiceCheckpointVehicleService loadDeep(Long key) {
        // Throws unless exactly one primary-key column exists, since only one key string is
        // supplied.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bind argument, and the appended condition ends in "?".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row throws. The finally block closes the cursor
            // on every path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Lock is true because this single load holds no identity-scope lock of its own.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ServiceCheckpointVehicleService objects. */
    public List<ServiceCheckpointVehicleService> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ServiceCheckpointVehicleService> list = new ArrayList<ServiceCheckpointVehicleService>(count);
        
        // An empty cursor returns an empty list without touching the identity scope. Otherwise the
        // scope is locked once for all rows and sized for count entries, so each row is loaded
        // with lock false.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Runs even when a row fails, so the identity scope is not left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Takes ownership of the cursor and closes it whether reading succeeds or throws.
     */
    protected List<ServiceCheckpointVehicleService> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ServiceCheckpointVehicleService> queryDeep(String where, String... selectionArg) {
        // The where text is appended after the cached SELECT's trailing space, so it must start
        // with a clause such as "WHERE" and use the aliases T, T0 and T1. The selectionArg values
        // fill its placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
