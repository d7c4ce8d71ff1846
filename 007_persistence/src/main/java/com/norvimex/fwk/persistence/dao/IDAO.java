package com.norvimex.fwk.persistence.dao;

import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;

import java.util.Collection;

/**
 * This component's classes and interfaces are used in different types of persistence implementations,
 * all along Synthesis' applications.  <PRE>
 * Bussiness Desc:
 * To encapsulate a common interface to be used by every DAO implementation in order to access to the
 * common core methods. This is the encapsulation of the Data Access Object Pattern.
 *</PRE>
 */
public interface IDAO {

    /**
     * This method is used to assing the persistence manager to be used with the data access object.
     *
     * @param _persisntenceManager IPersistenceManager
     */
    public void setPersistenceManager(IPersistenceManager _persisntenceManager);
    /**
     * This method will return all the data from the data object related with the data access object current
     * implementation.
     * @return Collection
     * @throws PersistenceException
     */
    public Collection findAll() throws PersistenceException;

    /**
     * This method should return the element with the expected primary key value.
     * @param _key Object
     * @return Object
     * @throws PersistenceException
     */
    public Object findByPrimaryKey(Object _key) throws PersistenceException;

    /**
     * This method will be used to create a new data object with the expected data.
     * @param _value Object
     * @throws PersistenceException
     */
    public void create(Object _value) throws PersistenceException;

    /**
     * This method will be used to update the data for an existing data object.
     * @param _value Object
     * @throws PersistenceException
     */
    public void update(Object _value) throws PersistenceException;


    /**
     * This method will be used to delete an exist item in the data source.
     * @param _value Object
     * @throws PersistenceException
     */
    public void delete(Object _value) throws PersistenceException;

    /**
     * This method should return the element of the given class with the expected primary key value.
     * @param _clase Class
     * @param _key Object
     * @return Object
     * @throws PersistenceException
     */
    public Object load(Class _clase, Object _key) throws PersistenceException;

    /**
     * This method will merge the data acording to the primary key.
     * @param _value Object
     * @return Object
     * @throws PersistenceException
     */
    public Object merge(Object _value) throws PersistenceException;


}
