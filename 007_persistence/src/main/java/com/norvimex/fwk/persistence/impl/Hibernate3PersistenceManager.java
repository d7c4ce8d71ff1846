package com.norvimex.fwk.persistence.impl;

import com.norvimex.fwk.core.ComponentException;
import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.page.Page;
import com.norvimex.fwk.persistence.page.impl.Hibernate3Page;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.hibernate.HibernateException;
import org.hibernate.JDBCException;
import org.hibernate.MappingException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.proxy.HibernateProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementación del persistence manager para Hibernate 3 
 */
public class Hibernate3PersistenceManager implements IPersistenceManager {

	// =======================================
	// Constants
	// =======================================
	final static Logger logger = LoggerFactory.getLogger(Hibernate3PersistenceManager.class);

	// =======================================
	// Instance variables
	// =======================================

	protected ClassLoader classLoader = null;

	protected int configurationType = 0;

	protected Object configurationSource;

	/**
	 * Constant to use JNDI for getting persistence configuration information.
	 */
	public static final int CONFIGURATION_TYPE_JNDI = 1;

	/**
	 * Constant to use XML for getting persistence configuration information.
	 */
	public static final int CONFIGURATION_TYPE_XML_FILE = 2;

	/**
	 * Constant to use Spring for getting persistence configuration information.
	 */
	public static final int CONFIGURATION_TYPE_SPRING = 3;

	private SessionFactory sessionFactory;

	protected Session session;

	protected Transaction transaction;

	private boolean autoRollback = true;

	private boolean autoClose = true;

	private String driverClass;

	// =======================================
	// Public methods
	// =======================================

	/**
	 * 
	 * Everything starts here. If autoRollback is active, then it will do a roll
	 * back if an exception occurs. If autoClose is active, it will close the
	 * Persistence Manager.
	 * 
	 * @throws PersistenceException
	 */


	public void begin() throws PersistenceException {
		if (session == null) {
			open();
		}

		if (!session.isOpen()) {
			open();
		}
		checkSession();
		try {
			transaction = session.beginTransaction();			
		} catch (HibernateException hibernateException) {
			rollbackOnFailure();
			if (autoClose) {
				close();
			}
			throw new PersistenceException(hibernateException);
		}
	}

	/**
	 * Closes all persistence operations.
	 * @throws PersistenceException
	 */
	public void close() throws PersistenceException {
		try {
			if (this.session != null && session.isOpen()) {
				this.session.close();
			}
			if (transaction != null) {
				if (logger.isWarnEnabled()) {
					logger.warn("Method close persistance called while a transaction was in progress.");
				}
			}
			this.transaction = null;
			this.session = null;
		} catch (HibernateException hibernateException) {
			throw new PersistenceException(hibernateException);
		}
	}

	/**
	 * Clears the current session.
	 *
	 */
	public void clear()	throws PersistenceException {
		try {
			if (this.session != null && session.isOpen()) {
				this.session.clear();
			}
		} catch (HibernateException hibernateException) {
			throw new PersistenceException(hibernateException);
		}
	}

	/**
	 * Make commitment of a transaction to do a persistence operation.
	 * @throws PersistenceException
	 */
	public void commit() throws PersistenceException {
		checkSession();
		try {
			if (transaction == null) {
				throw new PersistenceException("Transaction is not in progress");
			}
				transaction.commit();
		} catch (HibernateException hibernateException) {
			if (autoRollback) {
				rollback();
			}
			if (autoClose) {
				close();
			}
			throw new PersistenceException(hibernateException);
		}finally{
			transaction = null;
		}
		
	}

	/**
	 * Saves and object in the database.
	 * @throws PersistenceException
	 */
	public Object create(Object object) throws PersistenceException {
		checkSession();
		try {
			return session.save(object);			
		} catch (HibernateException hibernateException) {
			rollbackOnFailure();
			if (autoClose) {
				close();
			}
			throw new PersistenceException(hibernateException);
		}
	}

	/**
	 * Eliminates all persistence operations.
	 * @throws PersistenceException
	 */
	public void destroy() throws PersistenceException {
		try {
			if (this.session != null && session.isOpen()) {
				this.session.close();
			}
			sessionFactory.close();
		} catch (HibernateException hibernateException) {
			if (autoRollback && transaction != null && session != null && session.isOpen()) {
				rollback();
			}
			if (autoClose) {
				close();
			}
			throw new PersistenceException(
					"Problema al destruir el SessionFactory.", hibernateException);
		}
	}

	/**
	 * Initialize all persistence operations.
	 */
	public void initialize() {
		try {
			if (getConfigurationType() == CONFIGURATION_TYPE_JNDI) {
				initializeJndiConfiguration();
			} else if (getConfigurationType() == CONFIGURATION_TYPE_XML_FILE) {
				initializeFileConfiguration();
			} else if (getConfigurationType() == CONFIGURATION_TYPE_SPRING) {
				initializeSpringConfiguration();
			} else {
				throw new ComponentException("Impossible to initialize Hibernate persistence due to configuration parameters problems.");
			}
		} catch (Exception exception) {
			throw new ComponentException("Impossible to initialize Hibernate persistence due to configuration problems. Inner exception: " + exception.getClass().getName() + " -> " + exception.getMessage());
		}
	}

	/**
	 * Checks if and object is persistent
	 */
	public boolean isPersistent(Object object) throws PersistenceException {
		return session.contains(object);
	}

	/**
	 * Loads an object according to the informed key identifier.
	 */
	public Object load(Class entityClass, Object object) throws PersistenceException {
		if (!(object instanceof Serializable)) {
			throw new PersistenceException("object is not an instance of Serialzable");
		}
		Serializable serializable = (Serializable) object;
		try {
			return session.load(entityClass, serializable);
		} catch (JDBCException hibernateException) {
			if (logger.isDebugEnabled()) {
				logger.debug("Hibernate JDBC exception.", hibernateException
						.getSQLException());
			}
			throw new PersistenceException(hibernateException);
		} catch (HibernateException hibernateException) {
			if (logger.isDebugEnabled()) {
				logger.debug("Hibernate exception.", hibernateException);
			}
			rollbackOnFailure();
			if (autoClose) {
				close();
			}
			throw new PersistenceException(hibernateException);
		}
	}

	/**
	 * Creates a new session
	 * @throws PersistenceException
	 */
	public void open() throws PersistenceException {
		if (sessionFactory!=null) {
			try {
				if (this.session != null && session.isOpen()) {
					this.session.close();
				}
				this.session = sessionFactory.openSession();
			} catch (HibernateException hibernateException) {
				if (autoRollback && transaction != null && session != null && session.isOpen()) {
					rollback();
				}
				if (autoClose) {
					close();
				}
				throw new PersistenceException(hibernateException);
			}
		}
		else{
			throw new PersistenceException(
					"There are no Hibernate session factories to start a new session from.");
		}
	}

	/**
	 * Rolls back all persistence operations since last commitment.
	 * @throws PersistenceException
	 */
	public void rollback()	throws PersistenceException {
		checkSession();
		if (transaction == null) {
			throw new PersistenceException("Transaction is not in progress");
		}
		try {
			transaction.rollback();
		} catch (HibernateException hibernateException) {
			if (autoClose) {
				close();
			}
			throw new PersistenceException(hibernateException);
		}finally{
			transaction = null;
		}
	}

	/**
	 * Select all the records in the indicated query.
	 */
	public Collection select(String queryString, List parameterList) {
		return select(queryString, parameterList, 0);
	}

	/**
	 * Select all the records in the indicated query. This method is configured
	 * to bring a limited number of records.
	 */
	public Collection select(String queryString, List parameterList, int maxRows)
			throws PersistenceException {
		checkSession();
		int index = 0;
		try {
			Query query = session.createQuery(queryString);
			if(parameterList != null){
				for (Iterator iterator = parameterList.iterator(); iterator.hasNext();) {
					Object object = iterator.next();
					query.setParameter(index++, object);
				}
			}
			if (maxRows != 0) {
				query.setMaxResults(maxRows);
			}
			return query.list();
		} catch (HibernateException hibernateException) {
			if (logger.isDebugEnabled()) {
				logger.debug("" + hibernateException);
			}
			rollbackOnFailure();
			if (autoClose) {
				close();
			}
			throw new PersistenceException(hibernateException);
		}	
	}

	/**
	 * Select all the records in the indicated query. This method accepts the
	 * use of named parameters.
	 */
	public Collection select(String queryString, Map parameterList) throws PersistenceException {
		return select(queryString, parameterList, 0);
	}

	/**
	 * Select all the records in the indicated query. This method accepts the
	 * use of named parameters. This method is configured to bring a limited
	 * number of records.
	 */
	public Collection select(String queryString, Map parameterMap, int maxRows)	throws PersistenceException {
		checkSession();
		try {
			Query query = session.createQuery(queryString);
			if (parameterMap != null) {
				for (Iterator keys = parameterMap.keySet().iterator(); keys.hasNext();) {
					String parametro = (String) keys.next();
					query.setParameter(parametro, parameterMap.get(parametro));
				}
			}
			if (maxRows != 0) {
				query.setMaxResults(maxRows);
			}
			List resultado = query.list();
			return resultado;
		} catch (HibernateException hibernateException) {
			if (logger.isDebugEnabled()) {
				logger.debug("" + hibernateException);
			}
			rollbackOnFailure();
			if (autoClose) {
				close();
			}
			throw new PersistenceException(hibernateException);
		}
	

	}

	/**
	 * Updates an object in the database.
	 * @throws PersistenceException
	 */
	public Object update(Object object) throws PersistenceException {
		checkSession();
		try {
			session.update(object);
			return object;			
		} catch (HibernateException hibernateException) {
			rollbackOnFailure();
			if (autoClose) {
				close();
			}
			throw new PersistenceException(hibernateException);
		}
	}

	// =======================================
	// Private and protected methods
	// =======================================

	/**
	 * The rollback that a failed call makes when autoRollback is set. Only a transaction in
	 * progress is rolled back, so the failure itself is what the caller gets.
	 */
	protected void rollbackOnFailure() throws PersistenceException {
		if (autoRollback && transaction != null) {
			rollback();
		}
	}

	/**
	 * Asserts the validity of the current persistence session.
	 */
	protected void checkSession() throws PersistenceException {
		if (session != null) {
			if (!session.isOpen()) {
				throw new PersistenceException("Hibernate session is not open.");
			}
		} else {
			throw new PersistenceException("Hibernate session is null. Open Persistence before invoking this method.");
		}
	}

	/**
	 * Method flush
	 * @throws PersistenceException
	 */
	public void flush() throws PersistenceException {
		checkSession();
		try {
			session.flush();
		} catch (Exception exception) {
			throw new PersistenceException(exception);
		}
	}

	/**
	 * Initialize persistence properties using JNDI.
	 */
	private void initializeJndiConfiguration() throws NamingException {

	}

	/**
	 * Initialize persistence properties using XML file.
	 */
	private void initializeFileConfiguration() throws MappingException, FileNotFoundException, HibernateException, IOException {
		String configurationFileString = (String) getConfigurationSource();
		File configurationFile = new File(configurationFileString);
			sessionFactory = new Configuration().configure(configurationFile).buildSessionFactory();
	}

	/**
	 * Initialize persistence properties using Spring Framework.
	 */
	private void initializeSpringConfiguration() {
		sessionFactory = (SessionFactory) getConfigurationSource();
	}

	/**
		 * Returns an active JDBC connection
		 * @throws PersistenceException
		 */
	public Connection getConnection() throws PersistenceException {
		Connection connection;
		try {
			connection = session.connection();
			return connection;
		} catch (Exception exception) {
			throw new PersistenceException(exception);
		}
	}

	/**
	 * Deletes an object in the database.
	 */
	public void delete(Object object) throws PersistenceException {
		try {
			session.delete(object);
		} catch (Exception exception) {
			throw new PersistenceException(exception);
		}
	}

	/**
	 * Deletes an object in the database according to the indicated query.
	 * @throws PersistenceException
	 */
	protected void deleteByQuery(String queryString) throws PersistenceException {
		try {
			for (Iterator iterator = session.createQuery(queryString).list().iterator(); iterator.hasNext();) {
				session.delete(iterator.next());
			}
		} catch (Exception exception) {
			throw new PersistenceException(exception);
		}
	}

	/**
	 * Saves or updates and object in the database.
	 * @throws PersistenceException
	 */
	public Object createOrUpdate(Object object) throws PersistenceException {
		checkSession();
		try {
			session.saveOrUpdate(object);
			return object;
		} catch (HibernateException hibernateException) {
			rollbackOnFailure();
			if (autoClose) {
				close();
			}
			throw new PersistenceException(hibernateException);
		}
	}

	/**
	 * Method getClassLoader
	 */
	public ClassLoader getClassLoader() {
		return this.classLoader;
	}

	/**
	 * Method setClassLoader.
	 * @param classLoader
	 */
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * Method getConfigurationType
	 */
	public int getConfigurationType() {
		return this.configurationType;
	}

	/**
	 * Method setConfigurationType
	 */
	public void setConfigurationType(int value) {
		this.configurationType = value;
	}

	/**
	 * Method getConfigurationSource
	 */
	public Object getConfigurationSource() {
		return this.configurationSource;
	}

	/**
	 * Method setConfigurationSource
	 */
	public void setConfigurationSource(Object value) {
		if(this.configurationType == CONFIGURATION_TYPE_XML_FILE) {
			this.configurationSource = (String) value;
		}
		else {
			this.configurationSource = (SessionFactory) value;
		}
	}

	/**
	 * Method execute
	 */
	public Object execute(String string) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	/**
	 * Method execute
	 */
	public Object execute(String string, List list) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public void evict(Object object) {
		try {
			session.evict(object);
		} catch (HibernateException e) {
			rollbackOnFailure();
			if (autoClose) {
				close();
			}
			e.printStackTrace();
		}
	}

	public void deleteAll(Object objectList) throws PersistenceException {
		throw new PersistenceException("Operation not supported: deleteAll");
		
	}

	public boolean isAutoRollback() {
		return autoRollback;
	}

	public void setAutoRollback(boolean autoRollback) {
		this.autoRollback = autoRollback;
	}

	public boolean isAutoClose() {
		return autoClose;
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}
	
	public Object executeNonQuery(String queryString, List list) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}
	
	/**
	 * Select all the records in the indicated query.
	 */
	public Page select(String queryString, List parameterList, int pageNumber, int pageSize) throws PersistenceException {
		Hibernate3Page page = null;
		int index = 0;
		checkSession();
		Query query = session.createQuery(queryString);
		if(parameterList != null){
			for (Iterator iterator = parameterList.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				query.setParameter(index++, object);
			}
		}
		page = Hibernate3Page.getHibernatePageInstance(query, pageNumber, pageSize, parameterList, driverClass, session);
		return page;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public void refresh(Object object) {
		session.refresh(object);
	}

	public Object merge(Object object) throws PersistenceException {
		return session.merge(object);
	}
	
	/**
	 * Select all the records in the indicated query. This method accepts the
	 * use of named parameters. This method is configured to bring a limited
	 * number of records.
	 */
	public Page select(String queryString, Map paramMap, int pageNumber, int pageSize)	throws PersistenceException {
		Hibernate3Page page = null;
		checkSession();
			Query query = session.createQuery(queryString);
			if(paramMap != null){
				for (Iterator keys = paramMap.keySet().iterator(); keys.hasNext();) {
					String parameter = (String) keys.next();
					query.setParameter(parameter, paramMap.get(parameter));
				}	
			}
			page = Hibernate3Page.getHibernatePageInstance(query, pageNumber, pageSize, paramMap, driverClass, session);
			return page;
	}

	public Collection initializeObject(Collection object) throws PersistenceException {
		
		Collection retorno = new ArrayList();
		if (object != null) {
			Iterator iter = object.iterator();
			while (iter.hasNext()) {
				Object init = iter.next();
				if (init instanceof HibernateProxy) {
					init = ((HibernateProxy) init).getHibernateLazyInitializer().getImplementation();
				}
				retorno.add(init);
			}
		}
		
		return retorno;
	}
}
