/*
 * Maps rows of the DIRECTORY table to objects, and imports directory data from JSON into that
 * table and into Contact rows. Instance methods work only after a DAO has attached the entity
 * through __setDaoSession. That call supplies the session behind the lazy contact list and the DAO
 * used by delete, update and refresh. Each static helper looks up the DatabaseManager for the
 * given context, stores it in the shared static field and uses that session's DirectoryDao.
 * requestDirectories gets a JSON array over the network, and requestDirectoriesLocal is handed one
 * directly; both upsert each directory by its id, then upsert its entries as contacts.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;
import android.util.Log;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.model.database.DatabaseManager;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Directory {

    /**
     * Primary key of the row, and the value passed to the contact query in getContactList.
     */
    private String uniqueIdentifier;
    private String name;
    /**
     * Cached to-many result. Null means not yet loaded or reset, so the next getContactList call
     * queries again.
     */
    private List<Contact> contactList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DirectoryDao myDao;

    /**
     * Shared by every static helper and overwritten on each call with the manager for the latest
     * context passed in.
     */
    private static DatabaseManager sDatabaseManager;

    public Directory() {
    }

    public Directory(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public Directory(String uniqueIdentifier, String name) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so a detached entity makes delete, update and refresh
        // throw.
        myDao = daoSession != null ? daoSession.getDirectoryDao() : null;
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
    public List<Contact> getContactList() {
        if (contactList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. If two threads race, both query, but only the first
            // result stored is kept, and the field returns that one to every later caller.
            List<Contact> contactListNew = daoSession.getContactDao()._queryDirectory_ContactList(uniqueIdentifier);
            synchronized (this) {
                if(contactList == null) {
                    contactList = contactListNew;
                }
            }
        }
        return contactList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContactList() {
        contactList = null;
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

    /**
     * Inserts a row holding only the identifier, with the name left null. The insert attaches the
     * returned object, so callers can set fields and call update() on it. The identifier is the
     * primary key, so the import code checks fetchWithUniqueIdentifier before calling this.
     */
    public static Directory create(Context context, String uniqueIdentifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        DirectoryDao directoryDao = sDatabaseManager.getDaoSession().getDirectoryDao();
        Directory directory = new Directory(uniqueIdentifier);
        directoryDao.insert(directory);
        return directory;
    }

    public static List<Directory> all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        DirectoryDao directoryDao = sDatabaseManager.getDaoSession().getDirectoryDao();
        return directoryDao.loadAll();
    }

    /**
     * Removes every DIRECTORY row and always reports true.
     */
    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        DirectoryDao directoryDao = sDatabaseManager.getDaoSession().getDirectoryDao();
        directoryDao.deleteAll();

        return true;
    }

    public static Directory fetchWithUniqueIdentifier(Context context, String uniqueIdentifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        DirectoryDao directoryDao = sDatabaseManager.getDaoSession().getDirectoryDao();

        Directory directory = null;

        // A null identifier skips the query and returns null.
        if (uniqueIdentifier != null) {
            QueryBuilder qb = directoryDao.queryBuilder();
            qb.where(DirectoryDao.Properties.UniqueIdentifier.eq(uniqueIdentifier));

            // UNIQUE_IDENTIFIER is the primary key, so at most one row matches, and unique()
            // yields that attached entity or null.
            directory = (Directory)qb.unique();
        }

        return directory;
    }

    public static void requestDirectories(final Context context, final Constants.OnRequestCompletionListener onRequestCompletionListener, final String identifier) {

        NetworkManager networkManager = NetworkManager.getInstance(context);

        // The listener is set before request() is called, capturing this call's context,
        // completion listener and identifier for use when the response arrives.
        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            // An object response is ignored and reports no completion; only an array response or a
            // failure reaches onRequestCompletionListener.
            @Override
            public void onRequestSuccess(final JSONObject jsonResponse) {
            }

            @Override
            public void onRequestSuccess(final JSONArray jsonResponse) {

                for (int i = 0; i < jsonResponse.length(); i++) {

                    // The try wraps one top-level section. A JSON or database error skips the rest
                    // of that section, is logged, and the loop moves on to the next section.
                    try {

                        final JSONObject directorySection = jsonResponse.getJSONObject(i);

                        if (!directorySection.isNull("id")) {

                            String directoryID = directorySection.getString("id");
                            String directoryName;

                            // Reuses the stored directory with this id or inserts a new one, so
                            // running the import twice updates rows rather than duplicating them.
                            Directory directory = Directory.fetchWithUniqueIdentifier(context, directoryID);

                            if (directory == null) {

                                directory = Directory.create(context, directoryID);
                            }

                            if (!directorySection.isNull("name")) {

                                directoryName = directorySection.getString("name");

                                directory.setName(directoryName);
                                // update() runs only when a name is present; a new directory
                                // without one keeps its null name.
                                directory.update();
                            }

                            if (!directorySection.isNull("directories")) {

                                JSONArray directories = directorySection.getJSONArray("directories");

                                for (int j = 0; j < directories.length(); j++) {

                                    JSONObject entry = directories.getJSONObject(j);

                                    // Entries need both id and titulo; any other entry is skipped
                                    // without a log line.
                                    if (!entry.isNull("id") && !entry.isNull("titulo")) {

                                        String entryID = entry.getString("id");
                                        String entryName = entry.getString("titulo");

                                        Contact contact = Contact.fetchWithUniqueIdentifier(context, entryID);

                                        // Only a newly created contact takes titulo as its name;
                                        // an existing contact keeps the name it already has, while
                                        // the optional fields below still overwrite it.
                                        if (contact == null) {
                                            contact = Contact.create(context, entryID, directory);
                                            contact.setName(entryName);
                                        }

                                        // Each optional key overwrites the stored value only when
                                        // it is present and not null, so an absent key keeps the
                                        // previous value.
                                        if (!entry.isNull("horario")) {

                                            String openingHours = entry.getString("horario");

                                            contact.setOpeningHours(openingHours);
                                        }

                                        if (!entry.isNull("tel")) {

                                            String phoneNumber = entry.getString("tel");

                                            contact.setPhoneNumber(phoneNumber);
                                        }

                                        if (!entry.isNull("url")) {

                                            String url = entry.getString("url");

                                            contact.setUrl(url);
                                        }

                                        if (!entry.isNull("color")) {

                                            String color = entry.getString("color");

                                            contact.setColor(color);
                                        }

                                        if (!entry.isNull("facebook")) {

                                            String facebookUrl = entry.getString("facebook");

                                            contact.setFacebookUrl(facebookUrl);
                                        }

                                        if (!entry.isNull("twitter")) {

                                            String twitterUrl = entry.getString("twitter");

                                            contact.setTwitterUrl(twitterUrl);
                                        }

                                        if (!entry.isNull("youtube")) {

                                            String youTubeUrl = entry.getString("youtube");

                                            contact.setYouTubeUrl(youTubeUrl);
                                        }

                                        // One update per entry writes all the field changes made
                                        // above, including those on a contact just created.
                                        contact.update();
                                    }
                                }
                            }
                        }

                    } catch (Exception error) {

                        Log.i("DirectorySync", error.getMessage());
                    }
                }

                // Reports success once the loop ends, even if some sections failed and were only
                // logged.
                if (onRequestCompletionListener != null) {
                    onRequestCompletionListener.onRequestCompletion(true, identifier);
                }
            }

            @Override
            public void onRequestFail(final Exception exception, final JSONObject response) {
                Log.i(getClass().getSimpleName(), "Error: " + exception);

                // identifier is passed back unchanged so the caller can tell which request
                // finished.
                if (onRequestCompletionListener != null) {
                    onRequestCompletionListener.onRequestCompletion(false, identifier);
                }
            }
        });

        networkManager.request(context.getString(R.string.directories_url));
    }

    /**
     * Runs the same upsert as the array branch of requestDirectories, but synchronously on the
     * given array, with no network call and no completion callback.
     */
    public static void requestDirectoriesLocal(final Context context, final JSONArray jsonResponse) {

        for (int i = 0; i < jsonResponse.length(); i++) {

            try {

                final JSONObject directorySection = jsonResponse.getJSONObject(i);

                if (!directorySection.isNull("id")) {

                    String directoryID = directorySection.getString("id");
                    String directoryName;

                    Directory directory = Directory.fetchWithUniqueIdentifier(context, directoryID);

                    if (directory == null) {

                        directory = Directory.create(context, directoryID);
                    }

                    if (!directorySection.isNull("name")) {

                        directoryName = directorySection.getString("name");

                        directory.setName(directoryName);
                        directory.update();
                    }

                    if (!directorySection.isNull("directories")) {

                        JSONArray directories = directorySection.getJSONArray("directories");

                        for (int j = 0; j < directories.length(); j++) {

                            JSONObject entry = directories.getJSONObject(j);

                            if (!entry.isNull("id") && !entry.isNull("titulo")) {

                                String entryID = entry.getString("id");
                                String entryName = entry.getString("titulo");

                                Contact contact = Contact.fetchWithUniqueIdentifier(context, entryID);

                                // As in requestDirectories, titulo names only new contacts.
                                if (contact == null) {
                                    contact = Contact.create(context, entryID, directory);
                                    contact.setName(entryName);
                                }

                                if (!entry.isNull("horario")) {

                                    String openingHours = entry.getString("horario");

                                    contact.setOpeningHours(openingHours);
                                }

                                if (!entry.isNull("tel")) {

                                    String phoneNumber = entry.getString("tel");

                                    contact.setPhoneNumber(phoneNumber);
                                }

                                if (!entry.isNull("url")) {

                                    String url = entry.getString("url");

                                    contact.setUrl(url);
                                }

                                if (!entry.isNull("color")) {

                                    String color = entry.getString("color");

                                    contact.setColor(color);
                                }

                                if (!entry.isNull("facebook")) {

                                    String facebookUrl = entry.getString("facebook");

                                    contact.setFacebookUrl(facebookUrl);
                                }

                                if (!entry.isNull("twitter")) {

                                    String twitterUrl = entry.getString("twitter");

                                    contact.setTwitterUrl(twitterUrl);
                                }

                                if (!entry.isNull("youtube")) {

                                    String youTubeUrl = entry.getString("youtube");

                                    contact.setYouTubeUrl(youTubeUrl);
                                }

                                contact.update();
                            }
                        }
                    }
                }

            } catch (Exception error) {

                // Failure is per section; the loop continues with the next one.
                Log.i("DirectorySync", error.getMessage());
            }
        }
    }

}
