/*
 * Holds one financial service row and its to-many credit links, and keeps the FINANCIAL_SERVICE
 * table in step with a remote JSON list. requestFinancialServices fetches that list and passes a
 * JSON array response to requestFinancialServicesLocal. The import upserts each service by its
 * "id" string, writes Credit rows and FinancialServiceCredit links, and then resets the cached
 * credit list. The instance methods delete, update, refresh and getCredits work only after the DAO
 * has attached the entity through __setDaoSession. The static helpers reach the table through the
 * DaoSession of DatabaseManager and store that manager in a shared static field on every call.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;
import android.util.Log;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.model.database.DatabaseManager;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "FINANCIAL_SERVICE".
 */
public class FinancialService {

    /**
     * Row id that SQLite assigns on insert; it stays null until the entity has been inserted or
     * loaded, and it is the value credit links point at.
     */
    private Long id;
    /**
     * Holds the JSON "id" string; the importer finds existing rows by this value, not by the row
     * id.
     */
    private String uniqueIdentifier;
    private String name;
    private String slogan;
    private String summary;
    private String imageUrl;
    private String phoneNumber;
    private String email;
    private String url;
    private String openingHours;
    /**
     * Nullable flag persisted as 1, 0 or NULL; the importer always writes true or false, never
     * null.
     */
    private Boolean forClients;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FinancialServiceDao myDao;

    /**
     * Cached result of getCredits; null means the list was never loaded or was reset, so the next
     * get queries again.
     */
    private List<FinancialServiceCredit> credits;

    /**
     * Last manager fetched by a static helper; each helper reassigns it from
     * DatabaseManager.getInstance before use.
     */
    private static DatabaseManager sDatabaseManager;

    public FinancialService() {
    }

    public FinancialService(Long id) {
        this.id = id;
    }

    public FinancialService(Long id, String uniqueIdentifier, String name, String slogan, String summary, String imageUrl, String phoneNumber, String email, String url, String openingHours, Boolean forClients) {
        this.id = id;
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
        this.slogan = slogan;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.url = url;
        this.openingHours = openingHours;
        this.forClients = forClients;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Deriving myDao from the session lets delete, update and refresh detect a detached entity
        // with a null check; passing null detaches both fields together.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFinancialServiceDao() : null;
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

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public Boolean getForClients() {
        return forClients;
    }

    public void setForClients(Boolean forClients) {
        this.forClients = forClients;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FinancialServiceCredit> getCredits() {
        // The query runs outside the lock, so two threads may both load the list; the synchronized
        // check keeps whichever result is stored first, and every caller then returns that same
        // list.
        if (credits == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FinancialServiceCreditDao targetDao = daoSession.getFinancialServiceCreditDao();
            List<FinancialServiceCredit> creditsNew = targetDao._queryFinancialService_Credits(id);
            synchronized (this) {
                if(credits == null) {
                    credits = creditsNew;
                }
            }
        }
        return credits;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCredits() {
        credits = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // A detached entity has no DAO, so this throws rather than deleting; update and refresh
        // use the same guard.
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

    public static List<FinancialService> all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        FinancialServiceDao financialServiceDao = sDatabaseManager.getDaoSession().getFinancialServiceDao();
        // Rows come back attached to the session, so delete, update and getCredits work on them
        // directly.
        return financialServiceDao.loadAll();
    }

    /**
     * The services offered to financial services clients (stored with forClients true).
     */
    public static List<FinancialService> getClientServices(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        FinancialServiceDao financialServiceDao = sDatabaseManager.getDaoSession().getFinancialServiceDao();
        // The Boolean is compared as 1, so rows with 0 or NULL in FOR_CLIENTS are left out.
        return financialServiceDao.queryBuilder().where(FinancialServiceDao.Properties.ForClients.eq(true)).list();
    }

    public static FinancialService fetchWithUniqueIdentifier(Context context, String uniqueIdentifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        FinancialServiceDao financialServiceDao = sDatabaseManager.getDaoSession().getFinancialServiceDao();
        FinancialService financialService = null;
        // A null identifier skips the query and yields null instead of matching rows whose
        // identifier is NULL.
        if (uniqueIdentifier != null) {
            // unique() returns null when no row matches and throws a DaoException when more than
            // one row matches, so a duplicated identifier fails here.
            financialService = financialServiceDao.queryBuilder().where(FinancialServiceDao.Properties.UniqueIdentifier.eq(uniqueIdentifier)).unique();
        }
        return financialService;
    }

    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        FinancialServiceDao financialServiceDao = sDatabaseManager.getDaoSession().getFinancialServiceDao();
        financialServiceDao.deleteAll();

        // Returns true unconditionally; no path returns false.
        return true;
    }

    /**
     * Imports an array of {"id", "name", "slogan", "summary", "image_url", "phone_number",
     * "email", "url", "opening_hours", "for_clients", "credits": [{"name", "summary"}]}. Services
     * are upserted by "id"; each credit is inserted with its FinancialServiceCredit link, so the
     * caller clears Credit and FinancialServiceCredit first.
     */
    public static void requestFinancialServicesLocal(final Context context, final JSONArray jsonArray) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        DaoSession daoSession = sDatabaseManager.getDaoSession();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonService = jsonArray.getJSONObject(i);
                // An element without an "id", or with a null one, is skipped entirely because
                // nothing could match it to a stored row.
                if (!jsonService.isNull("id")) {
                    String uniqueIdentifier = jsonService.getString("id");
                    FinancialService financialService = FinancialService.fetchWithUniqueIdentifier(context, uniqueIdentifier);
                    // A new service is inserted before its fields are filled so that it gets a row
                    // id and is attached to the session; update() below needs both, and the credit
                    // links need the id.
                    if (financialService == null) {
                        financialService = new FinancialService();
                        financialService.setUniqueIdentifier(uniqueIdentifier);
                        daoSession.getFinancialServiceDao().insert(financialService);
                    }
                    // A missing or null key keeps the stored value. For example,
                    // {"id":"7","name":"X"} applied to an existing row changes only its name.
                    if (!jsonService.isNull("name"))
                        financialService.setName(jsonService.getString("name"));
                    if (!jsonService.isNull("slogan"))
                        financialService.setSlogan(jsonService.getString("slogan"));
                    if (!jsonService.isNull("summary"))
                        financialService.setSummary(jsonService.getString("summary"));
                    if (!jsonService.isNull("image_url"))
                        financialService.setImageUrl(jsonService.getString("image_url"));
                    if (!jsonService.isNull("phone_number"))
                        financialService.setPhoneNumber(jsonService.getString("phone_number"));
                    if (!jsonService.isNull("email"))
                        financialService.setEmail(jsonService.getString("email"));
                    if (!jsonService.isNull("url"))
                        financialService.setUrl(jsonService.getString("url"));
                    if (!jsonService.isNull("opening_hours"))
                        financialService.setOpeningHours(jsonService.getString("opening_hours"));
                    // Unlike the fields above, a missing or null "for_clients" resets the flag to
                    // false instead of keeping the stored value.
                    financialService.setForClients(!jsonService.isNull("for_clients") && jsonService.getBoolean("for_clients"));
                    // One UPDATE writes every field set above, whether the row was just inserted
                    // or found by its identifier.
                    financialService.update();

                    // Without a "credits" key the existing links stay as they are and the cache is
                    // not reset.
                    if (!jsonService.isNull("credits")) {
                        JSONArray jsonCredits = jsonService.getJSONArray("credits");
                        for (int j = 0; j < jsonCredits.length(); j++) {
                            JSONObject jsonCredit = jsonCredits.getJSONObject(j);
                            // Each credit becomes a new Credit row and is never matched against
                            // existing ones, so importing the same array twice stores every credit
                            // twice.
                            Credit credit = new Credit();
                            if (!jsonCredit.isNull("name"))
                                credit.setName(jsonCredit.getString("name"));
                            if (!jsonCredit.isNull("summary"))
                                credit.setSummary(jsonCredit.getString("summary"));
                            daoSession.getCreditDao().insert(credit);

                            // The service already has a row id here because it was loaded or
                            // inserted above, and the credit received its id from the insert just
                            // before, so the link can reference both.
                            FinancialServiceCredit financialServiceCredit = new FinancialServiceCredit();
                            financialServiceCredit.setFinancialService(financialService);
                            financialServiceCredit.setCredit(credit);
                            daoSession.getFinancialServiceCreditDao().insert(financialServiceCredit);
                        }
                        // Drops any cached list so that the next getCredits call queries again and
                        // sees the links just inserted.
                        financialService.resetCredits();
                    }
                }
            } catch (JSONException e) {
                // A JSON error ends work on the current element only; the loop continues with the
                // next element.
                Log.i("FinancialServiceSync", e.getMessage());
            }
        }
    }

    /**
     * Downloads the array from financial_services_url and stores it through requestFinancialServicesLocal. The listener gets true
     * once the array is stored and false when the request fails.
     */
    public static void requestFinancialServices(final Context context, final Constants.OnRequestCompletionListener onRequestCompletionListener, final String identifier) {

        // The listener is installed before request() is called, so the callbacks below handle this
        // request's response.
        NetworkManager networkManager = NetworkManager.getInstance(context);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            // A response that parses to a single object is ignored, and the completion listener is
            // not called for it.
            @Override
            public void onRequestSuccess(final JSONObject jsonResponse) {
            }

            @Override
            public void onRequestSuccess(final JSONArray jsonResponse) {

                // The array is stored before the listener hears true, so a caller that reads the
                // table on completion sees the new rows.
                requestFinancialServicesLocal(context, jsonResponse);

                if (onRequestCompletionListener != null) {
                    onRequestCompletionListener.onRequestCompletion(true, identifier);
                }
            }

            @Override
            public void onRequestFail(final Exception exception, final JSONObject response) {
                Log.i(getClass().getSimpleName(), "Error: " + exception);

                if (onRequestCompletionListener != null) {
                    onRequestCompletionListener.onRequestCompletion(false, identifier);
                }
            }
        });

        networkManager.request(context.getString(R.string.financial_services_url));
    }

}
