/*
 * Stores VERSION_YEAR_MODEL link rows, serves the Version to-many list through a cached
 * parameterized query, and offers deep loads that read a link row together with its Version and
 * YearModel in one joined SQL statement. On the deep path getSelectDeep builds the SELECT with
 * three column groups once, loadDeep and queryDeep append a WHERE part and run it, and
 * loadCurrentDeep splits each cursor row by column counts into three entities, linking the targets
 * to the link row. The list query and the SELECT text are built lazily and kept in fields for
 * reuse.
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
 * DAO for table "VERSION_YEAR_MODEL".
 */
public class VersionYearModelDao extends AbstractDao<VersionYearModel, Long> {

    public static final String TABLENAME = "VERSION_YEAR_MODEL";

    /**
     * Properties of entity VersionYearModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is an INTEGER PRIMARY KEY, so SQLite assigns the row id when the value is left
         * unbound on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VersionUniqueIdentifier = new Property(1, String.class, "versionUniqueIdentifier", false, "VERSION_UNIQUE_IDENTIFIER");
        public final static Property YearModelId = new Property(2, Long.class, "yearModelId", false, "YEAR_MODEL_ID");
    }

    private DaoSession daoSession;

    /**
     * Built once on first use and shared; each call gets a per-thread copy before setting its
     * parameter.
     */
    private Query<VersionYearModel> version_VersionYearModelListQuery;
    /**
     * Cached SELECT ... FROM ... LEFT JOIN prefix, built on the first deep call.
     */
    private String selectDeep;

    public VersionYearModelDao(DaoConfig config) {
        super(config);
    }
    
    public VersionYearModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The link columns are plain TEXT and INTEGER with no foreign key constraint, so the
        // schema does not force them to point at existing rows.
        db.execSQL("CREATE TABLE " + constraint + "'VERSION_YEAR_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VERSION_UNIQUE_IDENTIFIER' TEXT," + // 1: versionUniqueIdentifier
                "'YEAR_MODEL_ID' INTEGER);"); // 2: yearModelId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VERSION_YEAR_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VersionYearModel entity) {
        // clearBindings resets every position to NULL, so a field skipped below writes NULL
        // instead of a value left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, letting SQLite pick a new row id.
            stmt.bindLong(1, id);
        }
 
        String versionUniqueIdentifier = entity.getVersionUniqueIdentifier();
        if (versionUniqueIdentifier != null) {
            stmt.bindString(2, versionUniqueIdentifier);
        }
 
        Long yearModelId = entity.getYearModelId();
        if (yearModelId != null) {
            stmt.bindLong(3, yearModelId);
        }
    }

    @Override
    protected void attachEntity(VersionYearModel entity) {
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
    public VersionYearModel readEntity(Cursor cursor, int offset) {
        VersionYearModel entity = new VersionYearModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // versionUniqueIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // yearModelId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VersionYearModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersionUniqueIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setYearModelId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VersionYearModel entity, long rowId) {
        // Copies the SQLite row id into the entity so later update, delete or refresh address the
        // row just written.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VersionYearModel entity) {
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
    
    /** Internal query to resolve the "versionYearModelList" to-many relationship of Version. */
    public List<VersionYearModel> _queryVersion_VersionYearModelList(String versionUniqueIdentifier) {
        // The lock guards only the lazy build, so two threads cannot both build the shared query.
        synchronized (this) {
            if (version_VersionYearModelListQuery == null) {
                QueryBuilder<VersionYearModel> queryBuilder = queryBuilder();
                // eq(null) creates parameter 0 as a placeholder; the real identifier is set per
                // call below.
                queryBuilder.where(Properties.VersionUniqueIdentifier.eq(null));
                version_VersionYearModelListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy owned by this thread, so setParameter does not clash with
        // other threads running the same query.
        Query<VersionYearModel> query = version_VersionYearModelListQuery.forCurrentThread();
        query.setParameter(0, versionUniqueIdentifier);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column groups are appended in the order link row T, Version T0, YearModel T1, which
            // must match the offsets loadCurrentDeep reads.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getVersionDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getYearModelDao().getAllColumns());
            builder.append(" FROM VERSION_YEAR_MODEL T");
            // LEFT JOIN keeps link rows whose Version or YearModel row is missing instead of
            // dropping them.
            builder.append(" LEFT JOIN VERSION T0 ON T.'VERSION_UNIQUE_IDENTIFIER'=T0.'UNIQUE_IDENTIFIER'");
            builder.append(" LEFT JOIN YEAR_MODEL T1 ON T.'YEAR_MODEL_ID'=T1.'_id'");
            // The trailing space lets callers append a WHERE part directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected VersionYearModel loadCurrentDeep(Cursor cursor, boolean lock) {
        VersionYearModel entity = loadCurrent(cursor, 0, lock);
        // Offsets follow the column counts: the link row has 3 columns and Version 2, so the
        // Version is read from offset 3 and the YearModel from offset 5.
        int offset = getAllColumns().length;

        Version version = loadCurrentOther(daoSession.getVersionDao(), cursor, offset);
        // setVersion also records the resolved key, so getVersion on the result does not query
        // again.
        entity.setVersion(version);
        offset += daoSession.getVersionDao().getAllColumns().length;

        YearModel yearModel = loadCurrentOther(daoSession.getYearModelDao(), cursor, offset);
        entity.setYearModel(yearModel);

        return entity;    
    }

    public VersionYearModel loadDeep(Long key) {
        // Deep loading by key is only defined for a single primary key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key goes in as a bound string argument matching the single T._id = ? placeholder.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // true asks loadCurrent to take the identity scope lock for this single row.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new VersionYearModel objects. */
    public List<VersionYearModel> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<VersionYearModel> list = new ArrayList<VersionYearModel>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count entries,
            // so each row is read with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // do/while reads the row moveToFirst already positioned before advancing.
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
     * The cursor is closed even when reading a row throws.
     */
    protected List<VersionYearModel> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<VersionYearModel> queryDeep(String where, String... selectionArg) {
        // where is appended after the SELECT as given, so it must begin with WHERE and use the
        // table aliases, for example "WHERE T.'VERSION_UNIQUE_IDENTIFIER'=?" with the identifier
        // as the argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
