/*
 * Links one FinancialService to one Credit through their ids, stored as a row with its own Long
 * id. Both references resolve lazily. Each getter compares the current foreign id with the key it
 * last resolved, and loads the target through the session only when they differ. Each setter
 * stores the object, copies its id and marks that id resolved. Instance persistence methods need
 * an attached entity, and the static helpers load or delete every row through the DatabaseManager
 * for the given context.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.List;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
public class FinancialServiceCredit {

    private Long id;
    /**
     * Foreign id of the FinancialService; changing it directly through the setter makes the next
     * getFinancialService reload.
     */
    private Long financialServiceId;
    private Long creditId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private FinancialService financialService;
    /**
     * Id for which financialService was last resolved; null means not resolved.
     */
    private Long financialService__resolvedKey;

    private Credit credit;
    private Long credit__resolvedKey;

    /** Used for active entity operations. */
    private transient FinancialServiceCreditDao myDao;

    /**
     * Overwritten by each static helper call with the manager for its context.
     */
    private static DatabaseManager sDatabaseManager;

// KEEP FIELDS - put your custom fields here
// KEEP FIELDS END

    public FinancialServiceCredit() {
    }

    public FinancialServiceCredit(Long id) {
        this.id = id;
    }

    public FinancialServiceCredit(Long id, Long financialServiceId, Long creditId) {
        this.id = id;
        this.financialServiceId = financialServiceId;
        this.creditId = creditId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFinancialServiceCreditDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFinancialServiceId() {
        return financialServiceId;
    }

    public void setFinancialServiceId(Long financialServiceId) {
        this.financialServiceId = financialServiceId;
    }

    public Long getCreditId() {
        return creditId;
    }

    public void setCreditId(Long creditId) {
        this.creditId = creditId;
    }

    /** To-one relationship, resolved on first access. */
    public FinancialService getFinancialService() {
        Long __key = this.financialServiceId;
        // Example: after setFinancialServiceId(5), the resolved key still holds the old id, say 3,
        // so the getter loads id 5 and records 5; a second call returns the cached object. While
        // the id is null, the resolved key stays null, so every call goes to load again.
        if (financialService__resolvedKey == null || !financialService__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FinancialServiceDao targetDao = daoSession.getFinancialServiceDao();
            FinancialService financialServiceNew = targetDao.load(__key);
            // The load happens outside the lock, and only the cached object and its key are
            // updated together inside it.
            synchronized (this) {
                financialService = financialServiceNew;
            	financialService__resolvedKey = __key;
            }
        }
        return financialService;
    }

    public void setFinancialService(FinancialService financialService) {
        synchronized (this) {
            this.financialService = financialService;
            // Marking the new id as resolved lets the next getter return this object without a
            // query; for null, the id and the key both become null.
            financialServiceId = financialService == null ? null : financialService.getId();
            financialService__resolvedKey = financialServiceId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Credit getCredit() {
        Long __key = this.creditId;
        // Same rule as getFinancialService: it reloads when nothing has been resolved or creditId
        // differs from the key last resolved.
        if (credit__resolvedKey == null || !credit__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CreditDao targetDao = daoSession.getCreditDao();
            Credit creditNew = targetDao.load(__key);
            synchronized (this) {
                credit = creditNew;
            	credit__resolvedKey = __key;
            }
        }
        return credit;
    }

    public void setCredit(Credit credit) {
        synchronized (this) {
            this.credit = credit;
            // Example: setCredit with a Credit of id 7 sets creditId and credit__resolvedKey to 7,
            // so getCredit returns it without loading.
            creditId = credit == null ? null : credit.getId();
            credit__resolvedKey = creditId;
        }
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

// KEEP METHODS - put your custom methods here
    public static Boolean delete_all(Context context) {

        // Deletes every link row and always returns true.
        sDatabaseManager = DatabaseManager.getInstance(context);
        FinancialServiceCreditDao financialServiceCreditDao = sDatabaseManager.getDaoSession().getFinancialServiceCreditDao();
        financialServiceCreditDao.deleteAll();

        return true;
    }

    public static List<FinancialServiceCredit> all(Context context) {

        sDatabaseManager = DatabaseManager.getInstance(context);
        FinancialServiceCreditDao financialServiceCreditDao = sDatabaseManager.getDaoSession().getFinancialServiceCreditDao();
        // Returns every stored link row, each attached through the DAO.
        return financialServiceCreditDao.loadAll();
    }
// KEEP METHODS END

}
