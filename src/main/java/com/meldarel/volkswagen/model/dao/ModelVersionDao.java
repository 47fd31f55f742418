/*
 * Maps ModelVersion objects to and from the MODEL_VERSION table through greenDAO's AbstractDao.
 * bindValues writes the three fields into a statement, readEntity rebuilds them from a cursor, and
 * attachEntity hands each managed instance the session its relation getters need. It also lists
 * every link row for one model identifier. Its "deep" loads join MODEL and VERSION in one query
 * and fill both relations from the same cursor row. The deep SELECT text, its column order and the
 * offsets in loadCurrentDeep must agree, because every column is read by position.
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
 * DAO for table "MODEL_VERSION".
 */
public class ModelVersionDao extends AbstractDao<ModelVersion, Long> {

    public static final String TABLENAME = "MODEL_VERSION";

    /**
     * Properties of entity ModelVersion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor positions used by readEntity and readKey. bindValues
         * binds each one at ordinal plus one, since SQLite statement parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ModelUniqueIdentifier = new Property(1, String.class, "modelUniqueIdentifier", false, "MODEL_UNIQUE_IDENTIFIER");
        public final static Property VersionUniqueIdentifier = new Property(2, String.class, "versionUniqueIdentifier", false, "VERSION_UNIQUE_IDENTIFIER");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * so attachEntity hands entities a null session and they count as detached.
     */
    private DaoSession daoSession;

    private Query<ModelVersion> model_ModelVersionListQuery;
    private String selectDeep;

    public ModelVersionDao(DaoConfig config) {
        super(config);
    }
    
    public ModelVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring '_id' INTEGER PRIMARY KEY makes the column an alias of the SQLite rowid, so
        // inserting with a null id lets SQLite choose the key.
        db.execSQL("CREATE TABLE " + constraint + "'MODEL_VERSION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MODEL_UNIQUE_IDENTIFIER' TEXT," + // 1: modelUniqueIdentifier
                "'VERSION_UNIQUE_IDENTIFIER' TEXT);"); // 2: versionUniqueIdentifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL_VERSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ModelVersion entity) {
        // The statement is reused, and null fields are simply left unbound below. Clearing first
        // makes those fields NULL instead of keeping the previous entity's bound values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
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
    }

    @Override
    protected void attachEntity(ModelVersion entity) {
        super.attachEntity(entity);
        // Without this, entities loaded or inserted here would throw DaoException from getModel,
        // getVersion, delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor. It is 0 for plain queries and
        // larger when the row is part of a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ModelVersion readEntity(Cursor cursor, int offset) {
        ModelVersion entity = new ModelVersion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // modelUniqueIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // versionUniqueIdentifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ModelVersion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModelUniqueIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersionUniqueIdentifier(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ModelVersion entity, long rowId) {
        // The rowid SQLite assigned becomes the id, which holds because _id aliases the rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ModelVersion entity) {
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
    
    /** Internal query to resolve the "modelVersionList" to-many relationship of Model. */
    public List<ModelVersion> _queryModel_ModelVersionList(String modelUniqueIdentifier) {
        // The query is built once with a null placeholder and then shared. The lock guards only
        // this lazy build.
        synchronized (this) {
            if (model_ModelVersionListQuery == null) {
                QueryBuilder<ModelVersion> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ModelUniqueIdentifier.eq(null));
                model_ModelVersionListQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy of the shared query, so setting parameter 0 here does
        // not disturb other threads.
        Query<ModelVersion> query = model_ModelVersionListQuery.forCurrentThread();
        query.setParameter(0, modelUniqueIdentifier);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Column order is ModelVersion as T, then Model as T0, then Version as T1.
            // loadCurrentDeep reads the three groups in that same order by offset.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getModelDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getVersionDao().getAllColumns());
            builder.append(" FROM MODEL_VERSION T");
            // LEFT JOIN keeps link rows whose identifiers match no model or version; the missing
            // side's columns come back NULL.
            builder.append(" LEFT JOIN MODEL T0 ON T.'MODEL_UNIQUE_IDENTIFIER'=T0.'UNIQUE_IDENTIFIER'");
            builder.append(" LEFT JOIN VERSION T1 ON T.'VERSION_UNIQUE_IDENTIFIER'=T1.'UNIQUE_IDENTIFIER'");
            // The trailing space lets loadDeep and queryDeep append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ModelVersion loadCurrentDeep(Cursor cursor, boolean lock) {
        ModelVersion entity = loadCurrent(cursor, 0, lock);
        // Model columns start right after this table's three, at offset 3. Version columns then
        // start at 3 plus the model DAO's column count.
        int offset = getAllColumns().length;

        Model model = loadCurrentOther(daoSession.getModelDao(), cursor, offset);
        // setModel also rewrites modelUniqueIdentifier from the loaded object. If the related
        // entity comes back null, the in-memory identifier becomes null as well.
        entity.setModel(model);
        offset += daoSession.getModelDao().getAllColumns().length;

        Version version = loadCurrentOther(daoSession.getVersionDao(), cursor, offset);
        entity.setVersion(version);

        return entity;    
    }

    public ModelVersion loadDeep(Long key) {
        // Requires a single-column primary key, because the WHERE below is built from
        // getPkColumns.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as a string and matched against T._id; for example, 42 is passed as
        // "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no outer identity-scope lock is held here, unlike
            // loadAllDeepFromCursor, which holds one for its whole batch.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ModelVersion objects. */
    public List<ModelVersion> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is sized to the row count up front. An empty cursor yields an empty list
        // without touching the identity scope.
        List<ModelVersion> list = new ArrayList<ModelVersion>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock covers the whole batch and is released in finally even if a row throws,
                // which is why each row is loaded with lock false.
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
    
    protected List<ModelVersion> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ModelVersion> queryDeep(String where, String... selectionArg) {
        // where is appended as raw SQL after the deep SELECT. It must bring its own WHERE keyword
        // and name columns through the T, T0 and T1 aliases, e.g. queryDeep("WHERE
        // T.'MODEL_UNIQUE_IDENTIFIER'=?", id). The cursor is closed before returning.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
