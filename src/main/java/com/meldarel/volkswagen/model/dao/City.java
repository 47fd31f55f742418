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
 * Entity mapped to table "CITY".
 */
public class City {

    private Long id;
    private String uniqueIdentifier;
    private String name;
    private Long stateId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CityDao myDao;

    private State state;
    private Long state__resolvedKey;

    private List<ZipCode> zipCodes;

    private static DatabaseManager sDatabaseManager;

    public City() {
    }

    public City(Long id) {
        this.id = id;
    }

    public City(Long id, String uniqueIdentifier, String name, Long stateId) {
        this.id = id;
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
        this.stateId = stateId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCityDao() : null;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getStateId() {
        return stateId;
    }

    public void setStateId(Long stateId) {
        this.stateId = stateId;
    }

    /** To-one relationship, resolved on first access. */
    public State getState() {
        Long __key = this.stateId;
        if (state__resolvedKey == null || !state__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StateDao targetDao = daoSession.getStateDao();
            State stateNew = targetDao.load(__key);
            synchronized (this) {
                state = stateNew;
            	state__resolvedKey = __key;
            }
        }
        return state;
    }

    public void setState(State state) {
        synchronized (this) {
            this.state = state;
            stateId = state == null ? null : state.getId();
            state__resolvedKey = stateId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ZipCode> getZipCodes() {
        if (zipCodes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ZipCodeDao targetDao = daoSession.getZipCodeDao();
            List<ZipCode> zipCodesNew = targetDao._queryCity_ZipCodes(uniqueIdentifier);
            synchronized (this) {
                if(zipCodes == null) {
                    zipCodes = zipCodesNew;
                }
            }
        }
        return zipCodes;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetZipCodes() {
        zipCodes = null;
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

    public static List<City> all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        CityDao cityDao = sDatabaseManager.getDaoSession().getCityDao();
        return cityDao.loadAll();
    }

    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        CityDao cityDao = sDatabaseManager.getDaoSession().getCityDao();
        cityDao.deleteAll();

        return true;
    }

    /**
     * The city with this name in the given state, or null when either is null or nothing matches.
     */
    public static City fetch(Context context, String name, State state) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        CityDao cityDao = sDatabaseManager.getDaoSession().getCityDao();
        City city = null;
        if (name != null && state != null) {
            List<City> cities = cityDao.queryBuilder()
                    .where(CityDao.Properties.Name.eq(name), CityDao.Properties.StateId.eq(state.getId()))
                    .limit(1)
                    .list();
            if (!cities.isEmpty()) {
                city = cities.get(0);
            }
        }
        return city;
    }

    public static City fetchWithId(Context context, Long identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        CityDao cityDao = sDatabaseManager.getDaoSession().getCityDao();
        City city = null;
        if (identifier != null) {
            city = cityDao.queryBuilder().where(CityDao.Properties.Id.eq(identifier)).unique();
        }
        return city;
    }

    /**
     * Imports an array of {"id", "name", "state_id"}. "state_id" is the uniqueIdentifier of a
     * State already imported; cities of an unknown state are skipped.
     */
    public static void requestCitiesLocal(final Context context, final JSONArray jsonArray) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        CityDao cityDao = sDatabaseManager.getDaoSession().getCityDao();
        StateDao stateDao = sDatabaseManager.getDaoSession().getStateDao();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonCity = jsonArray.getJSONObject(i);
                if (!jsonCity.isNull("id") && !jsonCity.isNull("state_id")) {
                    State state = stateDao.queryBuilder()
                            .where(StateDao.Properties.UniqueIdentifier.eq(jsonCity.getString("state_id")))
                            .unique();
                    if (state != null) {
                        City city = new City();
                        city.setUniqueIdentifier(jsonCity.getString("id"));
                        if (!jsonCity.isNull("name"))
                            city.setName(jsonCity.getString("name"));
                        city.setState(state);
                        cityDao.insert(city);
                        state.resetCities();
                    }
                }
            } catch (JSONException e) {
                Log.i("CitySync", e.getMessage());
            }
        }
    }

}
