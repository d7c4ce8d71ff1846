package com.norvimex.fwk.security.dao;

import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;
import com.norvimex.fwk.security.OldPassword;
import com.norvimex.fwk.security.SecurityException;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Data Access Object for the persistence of a {@link OldPassword} Object.
 */
public final class OldPasswordDAO extends BaseDAO {

    /**
     * Must be set before create is called. create reads the history size from it.
     */
    private OldPasswordDAOConfiguration configuration;

    /**
     * Persists the given OldPassword for the given User. If the number of stored passwords for the User has reached
     * the configured one then the oldest changes its content with the new.
     * @param user involved user
     * @param updatedObject Object to persist
     * @throws com.norvimex.fwk.security.SecurityException
     * wrapping any Exception thrown by the invoked methods while persisting the User Object
     */
    public void create(User user, OldPassword updatedObject) throws SecurityException {

        try {

            // History is looked up by User.name, not userName.
            List all = (List) findOldPasswordsByUsername(user.getName());

            OldPassword oldestToUpdate;

            // At or above the limit with stored entries, the oldest is overwritten. Example: limit
            // 3 with 3 stored leaves 3 stored. With no entries, a row is created even when the
            // limit is 0.
            if ((all.size() >= configuration.getOldPasswords()) && (all.size() != 0)) {
                oldestToUpdate = (OldPassword) findOldest(user.getName());
                // findOldest returns an unsaved placeholder with no id when no entry is dated at
                // or before now. Then nothing is written.
                if ((oldestToUpdate != null) && (oldestToUpdate.getId() != null)) {
                    // The id is copied first so copyProperties keeps the oldest row's id on
                    // oldestToUpdate.
                    updatedObject.setId(oldestToUpdate.getId());
                    IPersistenceManager localPersistenceManager = getPersistenceManager();
                    // Both objects are detached around the property copy and flushed, so only
                    // oldestToUpdate is reattached by update.
                    localPersistenceManager.evict(oldestToUpdate);
                    BeanUtils.copyProperties(oldestToUpdate, updatedObject);
                    localPersistenceManager.evict(updatedObject);
                    localPersistenceManager.flush();
                    super.update(oldestToUpdate);
                }
            } else {
                super.create(updatedObject);
            }
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        } catch (IllegalAccessException e) {
            throw new SecurityException(e);
        } catch (InvocationTargetException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Finds the OldPasswords of the User with the specified username.
     * @param username name of the user being searched.
     * @return all the OldPassword that belong to the User whose name is username.
     * @throws com.norvimex.fwk.security.SecurityException wrapping any Exception thrown while working with the Database
     */

    public Collection findOldPasswordsByUsername(String username) throws SecurityException {
        final String queryString = "select op from OldPassword as op left join op.user as u where u.name = ?";
        List l = new ArrayList();
        l.add(username);

        try {
            List select = (List) getPersistenceManager().select(queryString, l);
            return select;
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }

    }

    /**
     * Find the oldest OldPassword of the User with the specified username.
     * @param username name of the user being searched.
     * @return the oldest OldPassword that belong to the User whose name is username.
     */
    public Object findOldest(String username) {
        OldPassword oldest = new OldPassword();
        // Seeded with the current time, so entries dated in the future are never chosen.
        oldest.setDate(new Date());
        List all = (List) findOldPasswordsByUsername(username);
        for (int i = 0; i < all.size(); i++) {
            OldPassword op = (OldPassword) all.get(i);
            // "Not after" comparison: on equal dates the later entry in the list wins.
            if (op.getDate().before(oldest.getDate()) || (op.getDate().compareTo(oldest.getDate()) == 0)) {
                oldest = op;
            }
        }
        return oldest;
    }

    /**
     * Finds specific OldPassword Object using its id.
     * @param key OldPassword id to search.
     * @return OldPassword Object with the id.
     * @throws com.norvimex.fwk.security.SecurityException Wrapping any exception thrown while working with the Database.
     */
    public Object findByPrimaryKey(Object key) throws SecurityException {

        List l = (List) super.findByPrimaryKey(key);
        OldPassword u = null;

        // Zero or several rows give null.
        if (l.size() == 1) {
            u = (OldPassword) l.get(0);
        }

        return u;
    }

    /**
     * @return the configuration
     */

    public OldPasswordDAOConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * @param configuration the configuration to set
     */
    public void setConfiguration(OldPasswordDAOConfiguration configuration) {
        this.configuration = configuration;
    }

}
