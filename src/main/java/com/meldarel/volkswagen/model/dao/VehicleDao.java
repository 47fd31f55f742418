/*
 * Maps Vehicle objects to the VEHICLE table and back, using column positions shared by the
 * Properties table, the CREATE statement, statement binding and cursor reads. Cached parameterized
 * queries load the vehicles that belong to one model, version or year model for the parents'
 * to-many lists. The deep-load methods build one SELECT with left joins to the model, version and
 * year-model tables and fill each vehicle's three related objects from a single cursor row,
 * relying on the joined columns appearing in a fixed order.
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
 * DAO for table "VEHICLE".
*/
public class VehicleDao extends AbstractDao<Vehicle, Long> {

    public static final String TABLENAME = "VEHICLE";

    /**
     * Properties of entity Vehicle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal of each property matches its column index in createTable and its cursor
         * offset in readEntity; the boolean marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ModelUniqueIdentifier = new Property(1, String.class, "modelUniqueIdentifier", false, "MODEL_UNIQUE_IDENTIFIER");
        public final static Property VersionUniqueIdentifier = new Property(2, String.class, "versionUniqueIdentifier", false, "VERSION_UNIQUE_IDENTIFIER");
        public final static Property YearModelId = new Property(3, Long.class, "yearModelId", false, "YEAR_MODEL_ID");
    };

    /**
     * Kept so attached entities and deep loads can reach the other DAOs; it is null when the
     * single-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then reused with a new parameter value on each call.
     */
    private Query<Vehicle> model_VehicleListQuery;
    private Query<Vehicle> version_VehicleListQuery;
    private Query<Vehicle> yearModel_VehicleListQuery;
    /**
     * Cached deep SELECT text, built on first call to getSelectDeep.
     */
    private String selectDeep;

    public VehicleDao(DaoConfig config) {
        super(config);
    }
    
    public VehicleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column becomes the SQLite row id, so inserting with no id lets
        // SQLite choose one.
        db.execSQL("CREATE TABLE " + constraint + "'VEHICLE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MODEL_UNIQUE_IDENTIFIER' TEXT," + // 1: modelUniqueIdentifier
                "'VERSION_UNIQUE_IDENTIFIER' TEXT," + // 2: versionUniqueIdentifier
                "'YEAR_MODEL_ID' INTEGER);"); // 3: yearModelId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VEHICLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Vehicle entity) {
        // Clearing first matters because a null field is skipped below; a skipped parameter is
        // bound as NULL instead of keeping a value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes are 1-based, one more than the property ordinal, so column 0 binds
            // at index 1.
            stmt.bindLong(1, id);
        }
 
        String modelUniqueIdentifier = entity.getModelUniqueIdentifier();
        if (modelUniqueIdentifier != null) {
            stmt.bindString(2, modelUniqueIdentifier);
        }
 
        String versionUniqueIdentifier = entity.getVersionUniqueIdentifier();
        if (versionUniqueIdentifier != null) {
            stmt.bindString(3, versionUniqueIdentifier);
        }
 
        Long yearModelId = entity.getYearModelId();
        if (yearModelId != null) {
            stmt.bindLong(4, yearModelId);
        }
    }

    @Override
    protected void attachEntity(Vehicle entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity the session it needs for lazy relations and for
        // delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; offset lets the same code read a vehicle
        // that starts partway through a wider joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Vehicle readEntity(Cursor cursor, int offset) {
        Vehicle entity = new Vehicle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // modelUniqueIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // versionUniqueIdentifier
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // yearModelId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Vehicle entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModelUniqueIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersionUniqueIdentifier(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setYearModelId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Vehicle entity, long rowId) {
        // Stores the row id SQLite assigned on insert back into the entity, so the object and the
        // row share one id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Vehicle entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // True lets update() write an existing row instead of rejecting the call.
        return true;
    }
    
    /** Internal query to resolve the "vehicleList" to-many relationship of Model. */
    public List<Vehicle> _queryModel_VehicleList(String modelUniqueIdentifier) {
        // The lock covers only building the cached query, so two threads cannot both build one on
        // first use.
        synchronized (this) {
            if (model_VehicleListQuery == null) {
                QueryBuilder<Vehicle> queryBuilder = queryBuilder();
                // eq(null) stands as a placeholder that setParameter(0, ...) replaces on each
                // call.
                queryBuilder.where(Properties.ModelUniqueIdentifier.eq(null));
                model_VehicleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands each thread its own query instance, so setting the parameter on
        // one thread does not change another thread's query.
        Query<Vehicle> query = model_VehicleListQuery.forCurrentThread();
        query.setParameter(0, modelUniqueIdentifier);
        return query.list();
    }

    /** Internal query to resolve the "vehicleList" to-many relationship of Version. */
    public List<Vehicle> _queryVersion_VehicleList(String versionUniqueIdentifier) {
        synchronized (this) {
            if (version_VehicleListQuery == null) {
                QueryBuilder<Vehicle> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.VersionUniqueIdentifier.eq(null));
                version_VehicleListQuery = queryBuilder.build();
            }
        }
        Query<Vehicle> query = version_VehicleListQuery.forCurrentThread();
        query.setParameter(0, versionUniqueIdentifier);
        return query.list();
    }

    /** Internal query to resolve the "vehicleList" to-many relationship of YearModel. */
    public List<Vehicle> _queryYearModel_VehicleList(Long yearModelId) {
        synchronized (this) {
            if (yearModel_VehicleListQuery == null) {
                QueryBuilder<Vehicle> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.YearModelId.eq(null));
                yearModel_VehicleListQuery = queryBuilder.build();
            }
        }
        Query<Vehicle> query = yearModel_VehicleListQuery.forCurrentThread();
        query.setParameter(0, yearModelId);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The column order T, T0, T1, T2 here must match the order in which loadCurrentDeep
            // reads offsets.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getModelDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getVersionDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getYearModelDao().getAllColumns());
            builder.append(" FROM VEHICLE T");
            // Left joins keep a vehicle in the result even when its model, version or year model
            // row is missing; the joined columns then read as NULL.
            builder.append(" LEFT JOIN MODEL T0 ON T.'MODEL_UNIQUE_IDENTIFIER'=T0.'UNIQUE_IDENTIFIER'");
            builder.append(" LEFT JOIN VERSION T1 ON T.'VERSION_UNIQUE_IDENTIFIER'=T1.'UNIQUE_IDENTIFIER'");
            builder.append(" LEFT JOIN YEAR_MODEL T2 ON T.'YEAR_MODEL_ID'=T2.'_id'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Vehicle loadCurrentDeep(Cursor cursor, boolean lock) {
        Vehicle entity = loadCurrent(cursor, 0, lock);
        // The related objects follow the vehicle's own columns: with 4 vehicle columns, the model
        // starts at offset 4 and the version at 4 plus the model's column count.
        int offset = getAllColumns().length;

        Model model = loadCurrentOther(daoSession.getModelDao(), cursor, offset);
        // The setters also overwrite the foreign-key fields from the loaded objects, so if
        // loadCurrentOther yields null the matching key on the entity becomes null in memory.
        entity.setModel(model);
        offset += daoSession.getModelDao().getAllColumns().length;

        Version version = loadCurrentOther(daoSession.getVersionDao(), cursor, offset);
        entity.setVersion(version);
        offset += daoSession.getVersionDao().getAllColumns().length;

        YearModel yearModel = loadCurrentOther(daoSession.getYearModelDao(), cursor, offset);
        entity.setYearModel(yearModel);

        return entity;    
    }

    public Vehicle loadDeep(Long key) {
        // A null key returns null without touching the database; otherwise the key is passed as a
        // string argument to the WHERE clause.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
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
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Vehicle objects. */
    public List<Vehicle> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Vehicle> list = new ArrayList<Vehicle>(count);
        
        // An empty cursor returns an empty list without locking the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole batch, so each row is read with lock
                // false; the finally block releases it even when a row fails to load.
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
     * Unlike loadAllDeepFromCursor, this closes the cursor after reading it.
     */
    protected List<Vehicle> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Vehicle> queryDeep(String where, String... selectionArg) {
        // The where text is appended directly after the deep SELECT, so it must begin with its own
        // keyword and refer to vehicle columns through alias T, as in "WHERE T.'YEAR_MODEL_ID'=?"
        // with the argument "3".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
    
}
