package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.management.audit.AuditSourceConstants;
import com.norvimex.fwk.management.audit.dao.AuditDAO;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.City;
import com.norvimex.fwk.retailmodel.impl.Company;
import com.norvimex.fwk.retailmodel.impl.Country;
import com.norvimex.fwk.retailmodel.impl.Holding;
import com.norvimex.fwk.retailmodel.impl.Region;
import com.norvimex.fwk.retailmodel.impl.RetailObject;
import com.norvimex.fwk.retailmodel.impl.State;
import com.norvimex.fwk.retailmodel.impl.Store;
import com.norvimex.fwk.retailmodel.impl.Terminal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base retail-model DAO: cascading deletes for countries, states and stores, duplicate-code checks
 * and audit entries.
 */
public abstract class RetailModelDAO extends BaseDAO {
    /**
     * AuditDAO
     */
    protected AuditDAO auditDAO;

    /**
     * Method that see if the object must be cascade deleted.
     * 
     * @param o
     *            Object to be deleted.
     * @throws PersistenceException
     */
    public void delete(Object o) throws PersistenceException {
        // Children are removed first, so the parent goes last.
        this.deleteChilds(o);

        super.delete(o);
    }

    /**
     * Method that returns the object associated to the primary key.
     * 
     * @param Object
     *            key
     * @return Object object
     * @throws RetailmodelException
     *             If there is a error in the database operation.
     */
    public Object findByPrimaryKey(Object key) throws RetailmodelException {

        List resultList;
        try {
            resultList = (List) super.findByPrimaryKey(key);

            Object resultObject = null;

            // Zero rows and more than one row both give null, so a duplicate key reads as not
            // found.
            if (resultList.size() == 1)
                resultObject = resultList.get(0);

            return resultObject;
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * Method that see if any retail object exist with the same code.
     * 
     * @param Object
     *            retailObject
     * @param boolean updateMethod
     * @return boolean result
     * @throws RetailmodelException
     *             . If there is a error in the database operation.
     */
    public boolean existCode(Object object, boolean updateMethod) throws RetailmodelException {

        boolean exist = false;

        String query = "";
        List argList = new ArrayList();
        if (object != null) {
            if (object instanceof Holding) {
                query += "select h from Holding h where h.code = ?";
                // getCode() must be non-null for each handled type; its toString() is the query
                // argument.
                argList.add(((Holding) object).getCode().toString());
            } else if (object instanceof Company) {
                query += "select c from Company c where c.code = ?";
                argList.add(((Company) object).getCode().toString());
            } else if (object instanceof Region) {
                query += "select r from Region r where r.code = ?";
                argList.add(((Region) object).getCode().toString());
            } else if (object instanceof Store) {
                query += "select s from Store s where s.code = ?";
                argList.add(((Store) object).getCode().toString());
            } else if (object instanceof Terminal) {
                query += "select t from Terminal t where t.code = ?";
                argList.add(((Terminal) object).getCode().toString());
            }
        }

        List result;
        try {
            result = (List) getPersistenceManager().select(query, argList);
            if (result != null && !result.isEmpty()) {
                RetailObject resultObject = (RetailObject) result.get(0);
                if (updateMethod) {
                    // On update a match clashes only when it is a different object by equals; only
                    // the first row returned is compared.
                    exist = !object.equals(resultObject);
                } else {
                    // On create, a Region that already has an id is judged as on update; any other
                    // object clashes with every match.
                    if (object instanceof Region && ((Region) object).getId() != null) {
                        exist = !object.equals(resultObject);
                    } else {
                        exist = true;
                    }
                }
            }
            return exist;
        } catch (PersistenceException e) {
            throw new RetailmodelException(e);
        }
    }

    /**
     * Method that add the auditRegister.
     * 
     * @param String
     *            name. Name of the user makes the operation.
     * @param String
     *            description. Description of the change.
     */
    public void addAuditRegister(String username, String description) {
        // An unset auditDAO raises SecurityException instead of skipping the audit.
        if (auditDAO == null)
            throw new com.norvimex.fwk.security.SecurityException("The AuditDAO is null.");
        else {
            // The audit DAO gets this DAO's persistence manager before each write, so the entry
            // goes through the same manager as the change it records.
            auditDAO.setPersistenceManager(this.getPersistenceManager());
            auditDAO.addAuditRegister("Info", AuditSourceConstants.TYPE_FRAMEWORK_RETAILMODEL,
                    username, description);
        }
    }

    /**
     * Method that determines which cascade delete must be done.
     * 
     * @param Object
     *            retailObject
     */
    private void deleteChilds(Object obj) {
        // Each branch casts so the typed overload is chosen; without the cast this Object overload
        // would call itself without end. Other types, Region among them, get no child deletes.
        if (obj instanceof Country) {
            deleteChilds((Country) obj);
        } else if (obj instanceof State) {
            deleteChilds((State) obj);
        } else if (obj instanceof Store) {
            deleteChilds((Store) obj);
        }

    }

    /**
     * Method that delete the childs of a Country.
     * 
     * @param Country
     *            country
     */
    private void deleteChilds(Country country) {
        List stateList = getStates(country);
        Iterator states = stateList.iterator();
        while (states.hasNext()) {
            State state = (State) states.next();
            // A state's cities are deleted before the state, and all states before delete removes
            // the country.
            this.deleteChilds(state);
            super.delete(state);
        }
    }

    /**
     * Method that delete the childs of a State.
     * 
     * @param State
     *            state
     */
    private void deleteChilds(State state) {
        List citiesList = getCities(state);
        Iterator cities = citiesList.iterator();
        while (cities.hasNext()) {
            City city = (City) cities.next();
            super.delete(city);
        }
    }

    /**
     * Method that delete the childs of a Store.
     * 
     * @param Store
     *            store
     */
    private void deleteChilds(Store store) {
        List terminalsList = getTerminals(store);
        Iterator terminals = terminalsList.iterator();
        while (terminals.hasNext()) {
            Terminal terminal = (Terminal) terminals.next();
            super.delete(terminal);
        }
    }

    /**
     * Get the associated States of the Country.
     * 
     * @param Country
     *            country of States.
     * @return List of States.
     */
    public List getStates(Country country) {
        String hqlQuery = "from State s where s.country = ?";

        List argList = new ArrayList();
        argList.add(country);

        List states = (List) getPersistenceManager().select(hqlQuery, argList);

        return states;
    }

    /**
     * Method that obtains the cities that belongs to the State
     * 
     * @param State
     *            state.
     * @return List of cities.
     */
    public List getCities(State state) {
        String hqlQuery = "from City as c where c.state = ?";

        List argList = new ArrayList();
        argList.add(state);

        List citiesList = (List) persistenceManager.select(hqlQuery, argList);

        return citiesList;
    }

    /**
     * Method that obtains the terminals of a store
     * 
     * @param Store
     *            store.
     * @return List of terminals.
     */
    public List getTerminals(Store store) {
        String hqlQuery = "from Terminal as t where t.store = ?";

        List argList = new ArrayList();
        argList.add(store);

        List terminalsList = (List) persistenceManager.select(hqlQuery, argList);

        return terminalsList;
    }

    /**
     * Returns true if the Country object is assigned to a store.
     * 
     * @param Country
     *            country
     * @return boolean
     */
    protected boolean isAssigned(Country country) {
        boolean assigned = false;
        List statesList = this.getStates(country);
        Iterator states = statesList.iterator();
        State state;
        // Stops at the first state with an assigned city; a country is assigned when some store's
        // city lies in one of its states.
        while (states.hasNext() && !assigned) {
            state = (State) states.next();
            assigned = this.isAssigned(state);
        }

        return assigned;
    }

    /**
     * Returns true if the State object is assigned to a store.
     * 
     * @param State
     *            state
     * @return boolean
     */
    protected boolean isAssigned(State state) {
        boolean assigned = false;
        List citiesList = this.getCities(state);
        Iterator cities = citiesList.iterator();

        City city;

        while (cities.hasNext() && !assigned) {
            city = (City) cities.next();
            assigned = this.isAssigned(city);
        }

        return assigned;
    }

    /**
     * Returns true if the City object is assigned to a store.
     * 
     * @param City
     *            city
     * @return boolean
     */
    protected boolean isAssigned(City city) {
        List resultList;
        Store store;
        boolean assigned = false;

        String hqlQuery = "from Store";

        // Loads every store and compares each store's city by equals, stopping at the first match;
        // no stores gives false.
        resultList = (List) this.getPersistenceManager().select(hqlQuery, new ArrayList());

        if (resultList != null && !resultList.isEmpty()) {
            Iterator stores = resultList.iterator();
            while (stores.hasNext() && !assigned) {
                store = (Store) stores.next();
                assigned = city.equals(store.getCity());
            }
        }

        return assigned;
    }

    /**
     * @return Returns the auditDAO.
     */
    public AuditDAO getAuditDAO() {
        return auditDAO;
    }

    /**
     * @param auditDAO The auditDAO to set.
     */
    public void setAuditDAO(AuditDAO auditDAO) {
        this.auditDAO = auditDAO;
    }

   

}
