/*
 * Creates, updates, deletes and looks up City records through the persistence manager and audit
 * helper inherited from RetailModelDAO, wrapping PersistenceException in the unchecked
 * RetailmodelException. existCode treats a city as a duplicate when a stored row has the same
 * code, name and state: create refuses any such row, while update refuses it only when the row
 * found is not equal to the incoming city. Update and delete both reload the stored city by id
 * first; update copies the incoming values onto it and audits any rename, and delete is refused
 * while the inherited isAssigned reports the city in use. findAll(State) runs a query supplied
 * through setFindAllByStateStatement, so that setter must be called first.
 */
package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.retailmodel.CodeAlreadyExistsException;
import com.norvimex.fwk.retailmodel.RetailObjectNotExistentException;
import com.norvimex.fwk.retailmodel.RetailObjectReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.City;
import com.norvimex.fwk.retailmodel.impl.State;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class CityDAO extends RetailModelDAO {
    /**
     * HQL with one positional parameter, which is bound to the State; it stays null until
     * setFindAllByStateStatement is called.
     */
    private String findAllByStateStatement;

    /**
     * @throws RetailmodelException
     */
    public Object findByPrimaryKey(Object key) throws RetailmodelException {
        try {
            // The inherited lookup's result is cast straight to City; a PersistenceException is
            // rewrapped so callers see only RetailmodelException.
            City city = (City) super.findByPrimaryKey(key);

            return city;
        } catch (PersistenceException pe) {
            throw new RetailmodelException(pe);
        }
    }

    public Collection findAll(State state) {
        ArrayList argList = new ArrayList();
        argList.add(state);
        // Unlike the other finders, this call has no try, so a PersistenceException reaches the
        // caller unwrapped.
        List result = (List) getPersistenceManager().select(
                findAllByStateStatement, argList);
        return result;
    }

    /**
     * Returns the first City whose name contains the given text, or null
     */
    public City findByName(String name) {
        List select;
        try {
            select = findCitiesByName(name);
            // The query has no ORDER BY, so with several matches the first is whatever the
            // persistence manager returns.
            if (select != null && select.size() > 0)
                return (City) select.get(0);
        } catch (RetailmodelException e) {
            throw e;
        }

        return null;
    }

    public List findCitiesByName(String name) {
        try {
            // "lyon" becomes "%LYON%" and matches any name containing it in any case; a null name
            // throws NullPointerException, which the catch below does not handle.
            name = new StringBuffer().append("%").append(name.toUpperCase())
                    .append("%").toString();
            List argList = new ArrayList();
            argList.add(name);
            String hqlQuery = "FROM City c WHERE UPPER(c.name) LIKE ?";
            List select = (List) getPersistenceManager().select(hqlQuery,
                    argList);
            return select;
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }

    }

    public void create(Object object, User user) throws RetailmodelException,
            CodeAlreadyExistsException {
        City newCity = (City) object;

        // false means no stored row has this code, name and state, so the insert may proceed.
        if (!existCode(newCity, false)) {
            try {
                super.create(newCity);

                String description = new StringBuffer().append("City '")
                        .append(newCity.getName()).append("' was created. ")
                        .toString();
                addAuditRegister(user.getName(), description);
            } catch (PersistenceException pe) {
                throw new RetailmodelException(pe);
            }
        } else {
            throw new CodeAlreadyExistsException("The City already exists");
        }
    }

    /**
     * This method updates a City object
     * 
     * @param object
     *                The City object to be updated
     * @param user
     *                The user who is updating the City. It will be used for
     *                auditory proposes.
     * @throws RetailmodelException
     * @throws CodeAlreadyExistsException
     */
    public void update(Object object, User user) throws RetailmodelException,
            CodeAlreadyExistsException {

        City updatedCity = (City) object;
        // The stored instance is what gets changed and saved; a null result raises
        // RetailObjectNotExistentException before the duplicate check runs.
        City cityToUpdate = (City) findByPrimaryKey(updatedCity.getId());
        if (cityToUpdate == null) {
            throw new RetailObjectNotExistentException();
        }
        // Read before copyProperties overwrites it, so the audit can report the old name.
        String nameToAudit = cityToUpdate.getName();

        // With upd set, the row found may be this same city, so resaving a city with unchanged
        // code, name and state is allowed, provided City.equals treats the two as equal.
        if (!existCode(updatedCity, true)) {

            try {
                // Copies every matching property, id included, from the incoming city onto the
                // stored one.
                BeanUtils.copyProperties(cityToUpdate, updatedCity);

                super.update(cityToUpdate);

                String description = new StringBuffer().append("City '")
                        .append(nameToAudit).append("' was updated. ")
                        .toString();
                // The comparison is case-sensitive, so a change from "lyon" to "Lyon" is audited
                // as a rename.
                if (!nameToAudit.equals(updatedCity.getName())) {
                    description = new StringBuffer().append(description)
                            .append("Name has changed from '").append(
                                    nameToAudit).append("' to '").append(
                                    updatedCity.getName()).append("'. ")
                            .toString();
                }

                addAuditRegister(user.getName(), description);
            } catch (IllegalAccessException iae) {
                throw new RetailmodelException(iae);
            } catch (InvocationTargetException ie) {
                throw new RetailmodelException(ie);
            } catch (PersistenceException e) {
                throw new RetailmodelException(e);
            }

        } else {
            throw new CodeAlreadyExistsException("codeAlreadyExists");
        }
    }

    protected boolean existCode(City city, boolean upd)
            throws RetailmodelException {
        boolean exist = false;
        // All three fields must match; a city with the same name and state but a different code
        // does not count as existing.
        String query = "from City c where c.code = ? and c.name = ? and c.state = ?";
        List argList = new ArrayList();
        argList.add(city.getCode());
        argList.add(city.getName());
        argList.add(city.getState());

        try {
            List result = (List) getPersistenceManager().select(query, argList);
            // Only the first matching row is examined: on create, any row means a duplicate; on
            // update, the result is true only when that row is not equal to the passed city.
            if (result != null && !result.isEmpty()) {
                City resultCity = (City) result.get(0);
                if (upd) {
                    exist = city.equals(resultCity) == true ? false : true;
                } else {
                    return true;
                }
            }

        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }

        return exist;
    }

    public void delete(Object object, User user) throws RetailmodelException,
            RetailObjectNotExistentException,
            RetailObjectReferentialIntegrityException {
        if (object == null) {
            throw new RetailObjectNotExistentException();
        }
        // Reloads by id so the stored instance is the one checked and deleted; the audit below
        // still uses the passed object's name.
        City city = (City) findByPrimaryKey(((City) object).getId());
        if (city != null) {
            if (!isAssigned(city)) {
                try {
                    super.delete(city);

                    addAuditRegister(user.getName(), new StringBuffer().append(
                            "City '").append(((City) object).getName()).append(
                            "' was deleted.").toString());
                } catch (PersistenceException e) {
                    throw new RetailmodelException(e);
                }

            } else {
                // The message names the city, e.g. "The assigned City can't be deleted. City name:
                // Lyon".
                throw new RetailObjectReferentialIntegrityException(
                        new StringBuffer().append(
                                "The assigned City can't be deleted. "
                                        + "City name: ").append(
                                ((City) object).getName()).toString());
            }
        } else {
            throw new RetailObjectNotExistentException();
        }
    }

    /**
     * Not supported; always throws RetailmodelException
     */
    public void create(Object obj) throws RetailmodelException {
        throw new RetailmodelException("This method is not supported.");
    }

    /**
     * Not supported; always throws RetailmodelException
     */
    public void update(Object obj) throws RetailmodelException {
        throw new RetailmodelException("This method is not supported.");
    }

    /**
     * Not supported; always throws RetailmodelException
     */
    public void delete(Object obj) throws RetailmodelException {
        throw new RetailmodelException("This method is not supported.");
    }

    /**
     * @param findAllByStateStatement The findAllByStateStatement to set.
     */
    public void setFindAllByStateStatement(String findAllByStateStatement) {
        this.findAllByStateStatement = findAllByStateStatement;
    }
}
