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
 * Entity mapped to table "STATE".
 */
public class State {

    private Long id;
    private String uniqueIdentifier;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient StateDao myDao;

    private List<City> cities;

    private static DatabaseManager sDatabaseManager;

    public State() {
    }

    public State(Long id) {
        this.id = id;
    }

    public State(Long id, String uniqueIdentifier, String name) {
        this.id = id;
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getStateDao() : null;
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<City> getCities() {
        if (cities == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CityDao targetDao = daoSession.getCityDao();
            List<City> citiesNew = targetDao._queryState_Cities(id);
            synchronized (this) {
                if(cities == null) {
                    cities = citiesNew;
                }
            }
        }
        return cities;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCities() {
        cities = null;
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

    public static List<State> all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        StateDao stateDao = sDatabaseManager.getDaoSession().getStateDao();
        return stateDao.loadAll();
    }

    public static State fetchWithId(Context context, Long identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        StateDao stateDao = sDatabaseManager.getDaoSession().getStateDao();
        State state = null;
        if (identifier != null) {
            state = stateDao.queryBuilder().where(StateDao.Properties.Id.eq(identifier)).unique();
        }
        return state;
    }

    /**
     * The state with this name, or null when the name is null or nothing matches.
     */
    public static State fetchWithName(Context context, String name) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        StateDao stateDao = sDatabaseManager.getDaoSession().getStateDao();
        State state = null;
        if (name != null) {
            List<State> states = stateDao.queryBuilder().where(StateDao.Properties.Name.eq(name)).limit(1).list();
            if (!states.isEmpty()) {
                state = states.get(0);
            }
        }
        return state;
    }

    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        StateDao stateDao = sDatabaseManager.getDaoSession().getStateDao();
        stateDao.deleteAll();

        return true;
    }

    /**
     * Imports an array of {"id", "name"}; "id" becomes the uniqueIdentifier.
     */
    public static void requestStatesLocal(final Context context, final JSONArray jsonArray) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        StateDao stateDao = sDatabaseManager.getDaoSession().getStateDao();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonState = jsonArray.getJSONObject(i);
                if (!jsonState.isNull("id")) {
                    State state = new State();
                    state.setUniqueIdentifier(jsonState.getString("id"));
                    if (!jsonState.isNull("name"))
                        state.setName(jsonState.getString("name"));
                    stateDao.insert(state);
                }
            } catch (JSONException e) {
                Log.i("StateSync", e.getMessage());
            }
        }
    }

}
