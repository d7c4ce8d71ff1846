/*
 * Gives each calling thread its own IPersistenceManager and forwards every interface call to the
 * current thread's instance. The delegate is created on the thread's first call through the
 * supplied factory and kept in a ThreadLocal. Configuration, connection and transaction state
 * therefore live per thread: a setter or begin on one thread does not reach another thread's
 * delegate. close and destroy are forwarded but leave the delegate cached, so the same thread
 * keeps using it afterwards.
 */
package com.norvimex.fwk.persistence.impl;

import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.page.Page;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implementación de IPersistenceManager que guarda una instancia de persistence manager por thread.
 */
public class MultithreadedPersistenceManager implements IPersistenceManager {

	/**
	 * Called once per thread, the first time that thread touches this manager, to build its
	 * delegate.
	 */
	public static interface PersistenceManagerFactory{
		public IPersistenceManager create();
	}
	
	/** Factory que permite crear instancias de persistence manager para ser usadas por thread. */
	private PersistenceManagerFactory factory;
	
	/** Mantiene instancias por thread de PersistenceManager */
	private ThreadLocal persistenceManagerHolder = new ThreadLocal();

	/**
	 * A null factory is refused here, so getPersistenceManager never calls create on null.
	 */
	public MultithreadedPersistenceManager(PersistenceManagerFactory factory){
		if(factory == null){
			throw new IllegalArgumentException("La instancia de un PersistenceManagerFactory es requerida.");
		}
		this.factory = factory;
	}
	
	/**
	 * Looks up the calling thread's delegate, creating and storing one on first use. Each thread
	 * only ever sees its own entry, so no locking is needed.
	 */
	private IPersistenceManager getPersistenceManager(){
		if(persistenceManagerHolder.get() == null){
			try {
				// If create returns null, null is stored and returned, and creation is tried again
				// on the thread's next call.
				persistenceManagerHolder.set(factory.create());
			} catch (Exception e) {
				// Any failure from the factory is printed, then rethrown unchecked with the cause
				// attached.
				e.printStackTrace();
				throw new RuntimeException("No se pudo crear una instancia del persistence manager para el thread actual", e);
			}
		}
		return (IPersistenceManager)persistenceManagerHolder.get();
	}
	
	public int getConfigurationType() {
		return getPersistenceManager().getConfigurationType();
	}

	/**
	 * Changes only the calling thread's delegate; other threads keep the configuration their own
	 * factory-made instances got.
	 */
	public void setConfigurationType(int value) {
		getPersistenceManager().setConfigurationType(value);
	}

	public Object getConfigurationSource() {
		return getPersistenceManager().getConfigurationSource();
	}

	public void setConfigurationSource(Object value) {
		getPersistenceManager().setConfigurationSource(value);
	}

	/**
	 * Opens only this thread's connection; each thread must open or use its delegate separately.
	 */
	public void initialize() {
		getPersistenceManager().initialize();
	}

	public void open() throws PersistenceException {
		getPersistenceManager().open();
	}

	/**
	 * Starts a transaction on the calling thread's delegate only, so commit or rollback must be
	 * called from the same thread.
	 */
	public void begin() throws PersistenceException {
		getPersistenceManager().begin();
	}

	public Object create(Object _object) throws PersistenceException {
		return getPersistenceManager().create(_object);
	}

	public Object update(Object _object) throws PersistenceException {
		return getPersistenceManager().update(_object);
	}

	public Collection select(String _queryString, List _parameterList) throws PersistenceException {
		return getPersistenceManager().select(_queryString, _parameterList);
	}

	public Collection select(String _queryString, List _parameterList, int _maxRows) throws PersistenceException {
		return getPersistenceManager().select(_queryString, _parameterList, _maxRows);
	}

	public Collection select(String _queryString, Map _parameterList) throws PersistenceException {
		return getPersistenceManager().select(_queryString, _parameterList);
	}

	public Collection select(String _queryString, Map _parameterList, int _maxRows) throws PersistenceException {
		return getPersistenceManager().select(_queryString, _parameterList, _maxRows);
	}

	public void commit() throws PersistenceException {
		getPersistenceManager().commit();
	}

	public void rollback() throws PersistenceException {
		getPersistenceManager().rollback();
	}

	public Object load(Class _class, Object _object) throws PersistenceException {
		return getPersistenceManager().load(_class, _object);
	}

	public ClassLoader getClassLoader() {
		return getPersistenceManager().getClassLoader();
	}

	public void setClassLoader(ClassLoader classLoader) {
		getPersistenceManager().setClassLoader(classLoader);
	}

	/**
	 * Closes the delegate's resources but keeps the delegate cached for this thread.
	 */
	public void close() throws PersistenceException {
		getPersistenceManager().close();
	}

	public void destroy() throws PersistenceException {
		getPersistenceManager().destroy();
	}

	public boolean isPersistent(Object _object) throws PersistenceException {
		return getPersistenceManager().isPersistent(_object);
	}

	public void flush() throws PersistenceException {
		getPersistenceManager().flush();
	}

	/**
	 * Returns the connection of this thread's delegate, which may open it on demand.
	 */
	public Connection getConnection() throws PersistenceException {
		return getPersistenceManager().getConnection();
	}

	public void delete(Object _object) throws PersistenceException {
		getPersistenceManager().delete(_object);
	}

	public void deleteAll(Object objectList) throws PersistenceException {
		getPersistenceManager().deleteAll(objectList);
	}

	public Object createOrUpdate(Object _object) throws PersistenceException {
		return getPersistenceManager().createOrUpdate(_object);
	}

	public Object execute(String _string) throws PersistenceException {
		return getPersistenceManager().execute(_string);
	}

	public Object execute(String _string, List _list) throws PersistenceException {
		return getPersistenceManager().execute(_string, _list);
	}

	public Object executeNonQuery(String _string, List _list) throws PersistenceException {
		return getPersistenceManager().executeNonQuery(_string, _list);
	}

	public Page select(String _queryString, List _parameterList, int pageNumber, int pageSize) throws PersistenceException {
		return getPersistenceManager().select(_queryString, _parameterList, pageNumber, pageSize);
	}
	
	public Page select(String _queryString, Map paramMap, int pageNumber, int pageSize) throws PersistenceException {
		return getPersistenceManager().select(_queryString, paramMap, pageNumber, pageSize);
	}

	public void evict(Object object) throws PersistenceException {
		getPersistenceManager().evict(object);
	}

	public void refresh(Object object) throws PersistenceException {
		getPersistenceManager().refresh(object);
	}

	public Object merge(Object object) throws PersistenceException {
		return getPersistenceManager().merge(object);
	}

	public Collection initializeObject(Collection object) throws PersistenceException {
		return getPersistenceManager().initializeObject(object);
	}

	public void clear() throws PersistenceException {
		getPersistenceManager().clear();
	}

}
