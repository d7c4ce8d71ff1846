package com.norvimex.fwk.persistence;

import com.norvimex.fwk.persistence.page.Page;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This component's classes and interfaces are used in different types of persistence implementations,
 * all along Synthesis' applications.  <PRE>
 * Business Desc:
 * Holds all the core methods to be able to maintain, create and remove business instances from the data storage,
 * independently from the mapping strategy used. This class over time will get all the required capabilities
 * to be used as a third party layer that allows access to any of the most common persistence
 * libraries for Java on the desired projects, like Hibernate, iBatis and others.
 *</PRE>
 */
public interface IPersistenceManager {

    /**
     * This method is used to get the current configuration type used by the manager.
     * @return int
     */
    int getConfigurationType();

    /**
     * This method is used to assign a configuration type for the configuration file used by the manager to get the ORM
     * persistence file definitions.
     * @param _configurationType int
     */
    void setConfigurationType(int _configurationType);

    /**
     * This method will be used to get the values to point to the configuration file used to configure this persistence
     * manager. It's valid values depend on the implementor type used, (e.g. a string representing the configuration file
     * for hibernate implementor and a url pointing to it wsdl file on the web server).
     *
     * @return Object
     */
    Object getConfigurationSource();

    /**
     * This method will be used to set the values to point to the configuration file used to configure this persistence
     * manager. It's valid values depend on the implementor type used, (e.g. a string representing the configuration file
     * for hibernate implementor and a url pointing to it wsdl file on the web server).
     *
     * @param _configurationSource Object
     */
    void setConfigurationSource(Object _configurationSource);

    /**
     * This method will be used to initialize any needed operation that have to get executed just once in the life of a
     * persistence engine, (e.g. it could be used to load the required drivers, get an initial directory context if
     * connections are will be get from an application server data source and many specific operaions related with a
     * concrete implementation).
     */
    void initialize();

    /**
     * This method will get a connection to be used by the manager other methods.
     * @throws PersistenceException
     */
    void open() throws PersistenceException;

    /**
     * This method will be used to begin a transaction.
     * @throws PersistenceException
     */
    void begin() throws PersistenceException;

    /**
     * This method is used to make the given object persistence through out time maintain.
     *
     * @param _object Object
     * @return Object
     * @throws PersistenceException
     */
    Object create(Object _object) throws PersistenceException;

    /**
     * This method is used to make the given object persistence through out time maintain refreshed.
     *
     * @param _object Object
     * @return Object
     * @throws PersistenceException
     */
    Object update(Object _object) throws PersistenceException;

    /**
     * This method is used to retrieve all elements that fulfills the expected object type criteria.
     * @param _query String
     * @param _params List
     * @return Collection
     * @throws PersistenceException
     */
    Collection select(String _query, List _params) throws PersistenceException;

    /**
     * This method is used to retrieve all elements that fulfill the expected object type criteria.
     * @param _query String
     * @param _params List
     * @param _maxResults int
     * @return Collection
     * @throws PersistenceException
     */
    Collection select(String _query, List _params, int _maxResults) throws PersistenceException;

    /**
     * This method is used to retrieve all elements that fulfills the expected object type criteria.
     * @param _query String
     * @param _params Map
     * @return Collection
     * @throws PersistenceException
     */
    Collection select(String _query, Map _params) throws PersistenceException;

    /**
     * This method is used to retrieve all elements that fulfill the expected object type criteria.
     * @param _query String
     * @param _params Map
     * @param _maxResults int
     * @return Collection
     * @throws PersistenceException
     */
    Collection select(String _query, Map _params, int _maxResults) throws PersistenceException;

    /**
     * This method will be used to flush all the changes made on the persistence context.
     * @throws PersistenceException
     */
    void commit() throws PersistenceException;

    /**
     * This method could be used to revert the current persistence operation.
     * @throws PersistenceException
     */
    void rollback() throws PersistenceException;

    /**
     * This method could be used to load the specific object determined with the classClass value with the identifier
     * determined by id.  Will return a non-null object always assuming that lazy initialization will be used whenever
     * is required. If no object was found with the expected id, will throw an ObjectNotFoundException.  This method will
     * be used to get unique values from the data store, (e.g. find an account by its number) because the rest of the
     * options will return a non-null object.
     * @param _clase Class
     * @param _id Object (e.g. if the object is determined to have a long id any of it's wrapper representation could
     * work, such as Long, Integer, Object).
     * @return Object
     */
    Object load(Class _clase, Object _id) throws PersistenceException;

    /**
     * Getter for the current class loader used.
     * @return The current ClassLoader instance.
     */
    ClassLoader getClassLoader();

    /**
     * Setter for the current class loader instance to be used to search for resources (e.g. property files, class
     * files).  This will be done only once and the new value will represent a class loader that was already get it's
     * binding the system one, (e.g. a web server class loader).
     * @param _classLoader The current ClassLoader instance.
     */
    void setClassLoader(ClassLoader _classLoader);

    /**
     * This method will be used to close the current connection used by the manager.  The open process should be done
     * yet again if we want more connection to perform any more work.
     * @throws PersistenceException
     */
    void close() throws PersistenceException;

    /**
     * This method will be used to dispose any process related with the manager.  No further actions with the corresponding
     * persistence manager instance should be done bu the caller.
     * @throws PersistenceException
     */
    void destroy() throws PersistenceException;

    /**
     * This method will be used to check whether or not a certain object is mapped to the persistence manager, (e.g.
     * changes on this object benefits the persistence of the managed application data).
     * @param _object Object
     * @return boolean
     * @throws PersistenceException
     */
    boolean isPersistent(Object _object) throws PersistenceException;

    /**
     * This method force the current persistence manager to commit the information. This method is similar to commit,
     * the difference is that flush executes the proper SQL to synch the data but do not commits the data; in other
     * words flush should be use when a roolback could occur.
     * @throws PersistenceException
     */
    void flush() throws PersistenceException;

    /**
     * This method gets the current connection use by the persistence manager.
     * @throws PersistenceException
     */
    Connection getConnection() throws PersistenceException;

    /**
     * This method removes the object passed by parameter from the data source.
     * @param _object Object
     * @throws PersistenceException
     */
    void delete(Object _object) throws PersistenceException;

    /**
     * This method specifies the removal of every instance of entity X from your database where X is the table associated
     * class when the given object is passed as a parameter.
     * @param _key Object
     * @throws PersistenceException
     */
    void deleteAll(Object _key) throws PersistenceException;

    /**
     * This method makes the given instance persistent based on the correspondent mapping. This methods will make a
     * persistent instance always but it will make also a detached object persistent again.
     * @param _object Object
     * @throws PersistenceException
     */
    Object createOrUpdate(Object _object) throws PersistenceException;

    /**
     * This method will execute the given statement, (e.g. a delete or update statement).
     *
     * @param _query String
     * @return Object
     * @throws PersistenceException
     */
    Object execute(String _query) throws PersistenceException;

    /**
     * This method will execute the given statement with the given parameters, (e.g. a delete or update statement with
     * the expected parameters).
     *
     * @param _query String
     * @param _parameters List
     * @return Object
     * @throws PersistenceException
     */
    Object execute(String _query, List _parameters) throws PersistenceException;

    /**
     * This method will execute the given statement with the given parameters, (e.g. a delete or update statement with
     * the expected parameters). It is different from the others excutes because this method always returns nul.
     *
     * @param _query String
     * @param _parameters List
     * @return Object
     * @throws PersistenceException
     */
    Object executeNonQuery(String _query, List _parameters) throws PersistenceException;

    /**
     * This method is used to retrieve a page of the elements that fulfill the expected object type criteria.
     * @param _query String
     * @param _params List
     * @return Page
     * @throws PersistenceException
     */
    Page select(String _query, List _params, int _startIndex, int _endIndex) throws PersistenceException;


    /**
     * This method is used to retrieve a page of the elements that fulfill the expected object type criteria.
     * @param _query String
     * @param _params Map
     * @return Page
     * @throws PersistenceException
     */
    Page select(String _query, Map _params, int _startIndex, int _endIndex) throws PersistenceException;

    /**
     * Remove this instance from the session cache.
     * @param _object Object
     * @throws PersistenceException
     */
    void evict(Object _object) throws PersistenceException;

    /**
     * Re-read the state of the given instance from the underlying database.
     * @param _object Object
     * @throws PersistenceException
     */
    void refresh(Object _object) throws PersistenceException;

    /**
     * Copy the state of the given object onto the persistent object with the same identifier. The persistent object
     * can be a detached object or an object that is not persistent yet.
     * @param _object Object
     * @throws PersistenceException
     */
    Object merge(Object _object) throws PersistenceException;

    /**
     * This is used to force the initialization of nested objects inside a collection by calling the initialize method
     * of the object.
     * @param _collection Collection
     * @throws PersistenceException
     */
    Collection initializeObject(Collection _collection) throws PersistenceException;

    /**
     * This method is used to clear the persistence manager.  All objects that still un synchronized will be lost.
     * @throws PersistenceException
     */
    void clear() throws PersistenceException;
}
