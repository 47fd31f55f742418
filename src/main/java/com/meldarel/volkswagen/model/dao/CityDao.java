/*
 * Maps City entities to the four-column CITY table through greenDAO. createTable and dropTable
 * manage the schema, bindValues and the two readEntity methods move values between statements or
 * cursors and entities, and attachEntity hands each loaded City the shared DaoSession. The deep
 * methods add a LEFT JOIN to STATE, so one cursor row fills both a City and its State, with the
 * City columns first and the State columns after them. _queryState_Cities compiles one query per
 * DAO and reuses it for every state id.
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

public class CityDao extends AbstractDao<City, Long> {

    public static final String TABLENAME = "CITY";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the cursor column ordinal used by readEntity; the SQL bind index
         * in bindValues is one higher, so Id is read at offset 0 but bound at index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UniqueIdentifier = new Property(1, String.class, "uniqueIdentifier", false, "UNIQUE_IDENTIFIER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property StateId = new Property(3, Long.class, "stateId", false, "STATE_ID");
    }

    private DaoSession daoSession;

    /**
     * Built lazily under the DAO lock in _queryState_Cities and reused by every later call, so its
     * shape must not depend on the state id.
     */
    private Query<City> state_CitiesQuery;
    private String selectDeep;

    public CityDao(DaoConfig config) {
        super(config);
    }

    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'CITY' (...), so
        // running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UNIQUE_IDENTIFIER' TEXT," + // 1: uniqueIdentifier
                "'NAME' TEXT," + // 2: name
                "'STATE_ID' INTEGER);"); // 3: stateId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CITY'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, City entity) {
        // Statements are reused across entities, so clearing first is what turns a null field into
        // SQL NULL; without it a null name would keep the previous entity's bound name.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uniqueIdentifier = entity.getUniqueIdentifier();
        if (uniqueIdentifier != null) {
            stmt.bindString(2, uniqueIdentifier);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Long stateId = entity.getStateId();
        if (stateId != null) {
            stmt.bindLong(4, stateId);
        }
    }

    @Override
    protected void attachEntity(City entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * @inheritdoc
     */
    @Override
    public City readEntity(Cursor cursor, int offset) {
        City entity = new City( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uniqueIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // stateId
        );
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUniqueIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStateId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(City entity, long rowId) {
        // CITY's _id is an INTEGER PRIMARY KEY, which SQLite uses as the rowid, so copying rowId
        // back gives a City inserted with a null id its generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(City entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "cities" to-many relationship of State. */
    public List<City> _queryState_Cities(Long stateId) {
        synchronized (this) {
            // The where clause is built with a null placeholder so the query is compiled once; the
            // real state id is supplied as parameter 0 on each call.
            if (state_CitiesQuery == null) {
                QueryBuilder<City> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.StateId.eq(null));
                queryBuilder.orderRaw("NAME ASC");
                state_CitiesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the cached query, so setting the
        // parameter here does not disturb a caller on another thread.
        Query<City> query = state_CitiesQuery.forCurrentThread();
        query.setParameter(0, stateId);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getStateDao().getAllColumns());
            builder.append(" FROM CITY T");
            // LEFT JOIN keeps cities whose STATE_ID is NULL or matches no state; for those rows
            // the T0 columns come back NULL.
            builder.append(" LEFT JOIN STATE T0 ON T.'STATE_ID'=T0.'_id'");
            // The trailing space lets callers append a clause directly, as loadDeep does with
            // "WHERE " and queryDeep does with its where argument.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected City loadCurrentDeep(Cursor cursor, boolean lock) {
        City entity = loadCurrent(cursor, 0, lock);
        // City has four columns, so the State columns start at offset 4 in the joined row; this
        // depends on getSelectDeep listing the City columns before the State columns.
        int offset = getAllColumns().length;

        State state = loadCurrentOther(daoSession.getStateDao(), cursor, offset);
        entity.setState(state);

        return entity;    
    }

    public City loadDeep(Long key) {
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
            // No row returns null, one row is loaded, and more than one row throws with the row
            // count; the finally block closes the cursor in each case.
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
    
    /** Reads all available rows from the given cursor and returns a list of new City objects. */
    public List<City> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<City> list = new ArrayList<City>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and pre-sized to the row
            // count, which is why each row is loaded with lock set to false; the finally block
            // unlocks it even if a row fails. An empty cursor returns an empty list without taking
            // the lock.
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
    
    protected List<City> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<City> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the SELECT's trailing space, so it must carry
        // its own keyword and use the T and T0 aliases, for example "WHERE T.'NAME' = ?" with one
        // argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
