package com.norvimex.fwk.persistence.dao.impl;

import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.IDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is the implementation of the Data Access Object Pattern, used to define as an abstract class
 * to be used by every DAO implementation in order to access the persistence engine used.  <PRE>
 * Bussiness Desc:
 * To encapsulate all the details related with processing the persistence layer.
 *</PRE>
 */
public abstract class BaseDAO implements IDAO {

    /** IPersistenceManager - This class will perform all expected operations working as an adaptation layer. */
    protected IPersistenceManager persistenceManager = null;

    /*
     * Attributes
     */
    /** The statement for findAll in order to be retrieved from the configuration properties, if it exists. */
    private String findAllStatement;
    /** The statement for findByPrimaryKey in order to be retrieved from the configuration properties, if it exists. */
    private String findByPrimaryKeyStatement;
    /** The statement for create in order to be retrieved from the configuration properties, if it exists. */
    private String createStatement;
    /** The statement for update in order to be retrieved from the configuration properties, if it exists. */
    private String updateStatement;

    private String deleteStatement;


    /**
     * This method is used to assing the persistence manager to be used with the data access object.
     *
     * @param _persisntenceManager - The persistence manager used for this component.
     */
    public void setPersistenceManager(IPersistenceManager _persisntenceManager) {
        // Not checked for null; every operation dereferences getPersistenceManager(), so this must
        // be set first or calls fail with NullPointerException.
        persistenceManager = _persisntenceManager;
    }
    /**
     * This method will return all the data from the data object related with the data access object current
     * implementation.
     * @return Collection
     * @throws PersistenceException
     */
    public Collection findAll() throws PersistenceException {
        // An empty parameter list is passed, so findAllStatement must take no parameters; if it
        // was never configured the query is null.
        return getPersistenceManager().select(this.findAllStatement, new ArrayList());
    }

    /**
     * This method should return the element with the expected primary key value.
     * @param _key Object
     * @return Object
     * @throws PersistenceException
     */
    public Object findByPrimaryKey(Object _key) throws PersistenceException {
        // The key becomes the only positional parameter, so findByPrimaryKeyStatement must have
        // exactly one placeholder.
        List l = new ArrayList();
        l.add(_key);
        // The result is the Collection returned by select, empty when nothing matches, not a
        // single element.
        return getPersistenceManager().select(this.findByPrimaryKeyStatement, l);
    }

    /**
     * This method will be used to create a new data object with the expected data.
     * @param _value Object
     * @throws PersistenceException
     */
    public void create(Object _value) throws PersistenceException {
        // IDAO.create is void, so the object returned by the manager's create is dropped here.
        getPersistenceManager().create(_value);

    }

    public void update(Object _value) throws PersistenceException {
        getPersistenceManager().update(_value);
    }

    public void delete(Object _value) throws PersistenceException {
        getPersistenceManager().delete(_value);
    }

    /**
     * Delegates as is; whether a missing id gives null or an exception depends on the manager.
     */
    public Object load(Class _clase, Object _key) throws PersistenceException {
        return getPersistenceManager().load(_clase, _key);
    }

    public Object merge(Object _value) throws PersistenceException {
        return getPersistenceManager().merge(_value);
    }

    public String getCreateStatement() {
        return createStatement;
    }

    public void setCreateStatement(String createStatement) {
        this.createStatement = createStatement;
    }

    public String getDeleteStatement() {
        return deleteStatement;
    }

    public void setDeleteStatement(String deleteStatement) {
        this.deleteStatement = deleteStatement;
    }

    public String getFindAllStatement() {
        return findAllStatement;
    }

    public void setFindAllStatement(String findAllStatement) {
        this.findAllStatement = findAllStatement;
    }

    public String getFindByPrimaryKeyStatement() {
        return findByPrimaryKeyStatement;
    }

    public void setFindByPrimaryKeyStatement(String findByPrimaryKeyStatement) {
        this.findByPrimaryKeyStatement = findByPrimaryKeyStatement;
    }

    public String getUpdateStatement() {
        return updateStatement;
    }

    public void setUpdateStatement(String updateStatement) {
        this.updateStatement = updateStatement;
    }

    /**
     * All operations call this getter rather than reading the field, so an override changes where
     * every call is sent.
     */
    public IPersistenceManager getPersistenceManager() {
        return persistenceManager;
    }

}
