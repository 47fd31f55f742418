package com.meldarel.volkswagen.model.dao;

import android.content.Context;
import android.util.Log;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "ZIP_CODE".
 */
public class ZipCode {

    private Long id;
    private String uniqueIdentifier;
    private String code;
    private String cityUniqueIdentifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ZipCodeDao myDao;

    private List<Neighborhood> neighborhoods;

    private static DatabaseManager sDatabaseManager;

    public ZipCode() {
    }

    public ZipCode(Long id) {
        this.id = id;
    }

    public ZipCode(Long id, String uniqueIdentifier, String code, String cityUniqueIdentifier) {
        this.id = id;
        this.uniqueIdentifier = uniqueIdentifier;
        this.code = code;
        this.cityUniqueIdentifier = cityUniqueIdentifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getZipCodeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCityUniqueIdentifier() {
        return cityUniqueIdentifier;
    }

    public void setCityUniqueIdentifier(String cityUniqueIdentifier) {
        this.cityUniqueIdentifier = cityUniqueIdentifier;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Neighborhood> getNeighborhoods() {
        if (neighborhoods == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NeighborhoodDao targetDao = daoSession.getNeighborhoodDao();
            List<Neighborhood> neighborhoodsNew = targetDao._queryZipCode_Neighborhoods(id);
            synchronized (this) {
                if(neighborhoods == null) {
                    neighborhoods = neighborhoodsNew;
                }
            }
        }
        return neighborhoods;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNeighborhoods() {
        neighborhoods = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public static ZipCode fetch(Context context, Long identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ZipCodeDao zipCodeDao = sDatabaseManager.getDaoSession().getZipCodeDao();
        ZipCode zipCode = null;
        if (identifier != null) {
            zipCode = zipCodeDao.queryBuilder().where(ZipCodeDao.Properties.Id.eq(identifier)).unique();
        }
        return zipCode;
    }

    /**
     * The zip code with this code in the given city, or null when either is null or nothing
     * matches.
     */
    public static ZipCode fetch(Context context, String code, City city) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ZipCodeDao zipCodeDao = sDatabaseManager.getDaoSession().getZipCodeDao();
        ZipCode zipCode = null;
        if (code != null && city != null) {
            List<ZipCode> zipCodes = zipCodeDao.queryBuilder()
                    .where(ZipCodeDao.Properties.Code.eq(code), ZipCodeDao.Properties.CityUniqueIdentifier.eq(city.getUniqueIdentifier()))
                    .limit(1)
                    .list();
            if (!zipCodes.isEmpty()) {
                zipCode = zipCodes.get(0);
            }
        }
        return zipCode;
    }

    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ZipCodeDao zipCodeDao = sDatabaseManager.getDaoSession().getZipCodeDao();
        zipCodeDao.deleteAll();

        return true;
    }

    /**
     * Imports an array of {"id", "code", "city_id"}. "city_id" is the City uniqueIdentifier, kept
     * as text because cities may be imported at the same time on another thread.
     */
    public static void requestZipCodesLocal(final Context context, final JSONArray jsonArray) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ZipCodeDao zipCodeDao = sDatabaseManager.getDaoSession().getZipCodeDao();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonZipCode = jsonArray.getJSONObject(i);
                if (!jsonZipCode.isNull("id")) {
                    ZipCode zipCode = new ZipCode();
                    zipCode.setUniqueIdentifier(jsonZipCode.getString("id"));
                    if (!jsonZipCode.isNull("code"))
                        zipCode.setCode(jsonZipCode.getString("code"));
                    if (!jsonZipCode.isNull("city_id"))
                        zipCode.setCityUniqueIdentifier(jsonZipCode.getString("city_id"));
                    zipCodeDao.insert(zipCode);
                }
            } catch (JSONException e) {
                Log.i("ZipCodeSync", e.getMessage());
            }
        }
    }

}
