/*
 * Implements the persistence-manager contract on Hibernate through Spring's DAO support, with two
 * paths in most operations: when the session field is open and connected, calls go straight to it,
 * and otherwise they go through the Hibernate template, which manages its own sessions. open()
 * fills that field and close() closes and clears it, so calls made between them share one session
 * and its first-level cache. Transactions, the JDBC connection and the paged selects use
 * getSessionHibernate, which falls back to the support class's session when no session was opened.
 * The driver class is only passed on to the page objects.
 */
package com.norvimex.fwk.persistence.impl;

import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.page.Page;
import com.norvimex.fwk.persistence.page.impl.Hibernate3Page;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.proxy.HibernateProxy;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class HibernateTemplatePersistenceManager extends HibernateDaoSupport
	implements IPersistenceManager
    {
    
	/**
	 * Handed unchanged to every Hibernate3Page built by the paged selects.
	 */
	private String driverClass;
	/**
	 * Set only by open() and nulled by close(); while it is null, closed or disconnected, the
	 * methods below use the template instead.
	 */
	protected Session session;
  

	public HibernateTemplatePersistenceManager()
	    {
	    }

	public Object create(Object object) throws PersistenceException
	    {
	    // Each method repeats this open-and-connected check, so a session closed without close()
	    // makes calls fall back to the template instead of failing.
	    if(session != null && session.isOpen() && session.isConnected())
	        session.save(object);
		else
    		getHibernateTemplate().save(object);
		// Returns the argument itself, not the identifier that save produces.
		return object;
	    }

	public Object createOrUpdate(Object object) throws PersistenceException
	    {
	    if(session != null && session.isOpen() && session.isConnected())
	        session.saveOrUpdate(object);
	    else
	        getHibernateTemplate().saveOrUpdate(object);
	    return object;
	    }

	public Object update(Object object) throws PersistenceException
	    {
	    if(session != null && session.isOpen() && session.isConnected())
	        session.update(object);
	    else
	        getHibernateTemplate().update(object);
	    return object;
	    }

	public Object load(Class aClass, Object idObject) throws PersistenceException
	    {
	    // The id must be Serializable, otherwise this cast throws ClassCastException.
	    Serializable serializable = (Serializable)idObject;
	    Object result = null;
		// get rather than load, so a missing row gives null instead of a proxy.
		if(session != null && session.isOpen() && session.isConnected())
		    result = session.get(aClass,serializable);
		else
		    result = getHibernateTemplate().get(aClass,serializable);
		return result;
	    }

	public void delete(Object objToDelete) throws PersistenceException
	    {
		if(session != null && session.isOpen() && session.isConnected())
		    session.delete(objToDelete);
		else
		    getHibernateTemplate().delete(objToDelete);
	    }

	public void deleteAll(Object objects)
    	{
		// Always goes through the template, even while a session is open; the argument must be a
		// Collection or the cast fails.
		getHibernateTemplate().deleteAll((Collection)objects);
	    }
	
	public Collection select(String hqlQuery, List paramList) throws PersistenceException
	    {
	    // A null list is treated as no parameters.
	    if(paramList==null)
	        paramList = new ArrayList();
	    Collection result = null;
	    if(session != null && session.isOpen() && session.isConnected())
		    {
		    Query query = session.createQuery(hqlQuery);
			int i = 0;
			for (Iterator iter = paramList.iterator(); iter.hasNext();)
		    	{
			    Object element = iter.next();
				// Values bind to positional placeholders in list order, starting at index 0.
				query.setParameter(i++, element);
		    	}
    		result = query.list();
		    }
	    else
		    {
		    Object [] paramObjectList = 
			    paramList.toArray();
		    result = getHibernateTemplate().find(hqlQuery, paramObjectList);
		    }
	    return result;
	    }
	
	    
	public Collection select(String hqlQuery, List paramList, int maxRows) throws PersistenceException
	    {
	    Collection resultList = new ArrayList();
		// A limit of 1 asks for one unique row. Any exception in this block, including the one
		// uniqueResult throws when several rows match, is logged as a multi-row result and the
		// query is rerun with a limit of 2, so the caller may get two rows.
		if(maxRows==1){
		    try{
								Query query = null;
								if(session != null && session.isOpen() && session.isConnected())
							    query = session.createQuery(hqlQuery);
								else
							    query = getHibernateTemplate().getSessionFactory().getCurrentSession().createQuery(hqlQuery);
								int i = 0;
								for (Iterator iter = paramList.iterator(); iter.hasNext();) {
						    Object element = iter.next();
						    query.setParameter(i++, element);
						}
								// Entities loaded by this query are read-only, so they are not
								// dirty-checked, and the query may be served from the query cache.
								query.setReadOnly(true);
								query.setCacheable(true);
								Object result = query.uniqueResult();
							
								// No match leaves the list empty rather than holding a null.
								if(result != null)
							    resultList.add(result);
								
		    }catch(Exception e){
					logger.error("The query: " +hqlQuery+" return more than one row.");
					resultList=select(hqlQuery,paramList,2);
		    }
		}else{

	    if(session != null && session.isOpen() && session.isConnected())
		    {
		    Query query = session.createQuery(hqlQuery);
			int i = 0;
			for (Iterator iter = paramList.iterator(); iter.hasNext();)
		    	{
			    Object element = iter.next();
				query.setParameter(i++, element);
		    	}
    		query.setMaxResults(maxRows);
    		resultList = query.list();
		    }
	    else
		    {
		    // The template's limit is shared by every later find on it, so the old value is saved
		    // here and restored in the finally block.
		    int previousMaxRows = getHibernateTemplate().getMaxResults();
		    // On this path a limit of 0 or less returns null, before the template's limit is
		    // touched; the session path passes it to setMaxResults.
		    if(maxRows <= 0)
		        return null;
		    getHibernateTemplate().setMaxResults(maxRows);
		    if(paramList==null)
		        paramList = new ArrayList();
		    Object [] paramObjectList = 
			    paramList.toArray();
		    try
		        {
		        resultList = getHibernateTemplate().find(hqlQuery, paramObjectList);
		        }
		    finally
		        {
		        getHibernateTemplate().setMaxResults(previousMaxRows);
		        }
		    }
		}
	    return resultList;
	    }

	public Collection select(String hqlQuery, Map paramMap) throws PersistenceException
	    {
	    // 0 means no row limit in the overload below.
	    return select(hqlQuery,paramMap,0);
	    }
	
	public Collection select(String hqlQuery, Map paramMap,
			int maxRows) throws PersistenceException
		{
		try{
		Collection resultList = new ArrayList();
		if(session != null && session.isOpen() && session.isConnected())
		    {
		    Query query = session.createQuery(hqlQuery);
		    if (maxRows != 0)
		        {
			    query.setMaxResults(maxRows);
		        }
			String parameter = null;
			// Each key is a named parameter in the query, so the map's iteration order does not
			// matter.
			for (Iterator iter = paramMap.keySet().iterator(); iter.hasNext();)
		    	{
				parameter = (String) iter.next();
				query.setParameter(parameter,paramMap.get(parameter));
		    	}
			resultList = query.list();
		    }
		else
		    {
		    int previousMaxRows = getHibernateTemplate().getMaxResults();
		    if(maxRows != 0)
		        getHibernateTemplate().setMaxResults(maxRows);
			// Keys and values are copied in one pass over the key set, so paramNames[i] always
			// matches values[i].
			int paramSize = paramMap.keySet().size();
			Object [] values = new Object[paramSize];
			String [] paramNames = new String[paramSize];
			String parameter = null;
			Iterator keys = paramMap.keySet().iterator();
			for (int i = 0; i < paramSize; i++)
		    	{
				parameter = (String) keys.next();
				paramNames[i] = parameter;
				values[i] = paramMap.get(parameter);
		    	}
	
			try
			    {
			    resultList = getHibernateTemplate().findByNamedParam(hqlQuery,
					paramNames, values);
			    }
			finally
			    {
			    getHibernateTemplate().setMaxResults(previousMaxRows);
			    }
		    }
		return resultList;
		} catch (Exception e) 
			{
			// A failure on either path reaches the caller as PersistenceException.
			throw new PersistenceException("An unexpected exception was thrown",e);
			}
		}


    public Object execute(String hqlQuery) throws PersistenceException
    	{
    	Collection resultList = null;
	    if(session != null && session.isOpen() && session.isConnected())
		    {
		    Query query = session.createQuery(hqlQuery);
		    resultList = query.list();
		    }
		else
		    resultList = getHibernateTemplate().find(hqlQuery);
	    return resultList;
    	}

	public Object execute(final String strQuery, 
		final List paramList) throws PersistenceException
		{
	    // Always uses the template, even while a session is open; a null list throws
	    // NullPointerException.
	    return getHibernateTemplate().find(strQuery, paramList.toArray());
		}

	public Object executeNonQuery(String hqlQuery, List paramList) throws PersistenceException
		{
		// Runs through the template with an ExecuteCallback built from the query and parameters,
		// even while a session is open, and returns what the template returns for it.
		ExecuteCallback callback = new ExecuteCallback(hqlQuery, paramList);
		return getHibernateTemplate().execute(callback);
		}

	public void commit() throws PersistenceException
		{
		// Commits on whatever session getSessionHibernate returns; calling open() before begin()
		// keeps begin, commit and rollback on the same session field.
		Transaction transaction = getSessionHibernate().getTransaction();
		if(transaction != null)
		    transaction.commit();
		else	
		    logger.error("Not transaction in progress.");
		}

	public void begin() throws PersistenceException
	    {
	    getSessionHibernate().beginTransaction();
	    }

	public int getConfigurationType()
    	{
		return 0;
	    }

	public void setConfigurationType(int configurationType)
	    {
	    }

	public Object getConfigurationSource()
	    {
	    // The configuration source is the SessionFactory itself; the setter below accepts nothing
	    // else without a ClassCastException.
	    return getSessionFactory();
	    }

	public void setConfigurationSource(Object configurationSource)
	    {
	    setSessionFactory((SessionFactory)configurationSource);
	    }

	public void initialize()
	    {
	    }

	public void open() throws PersistenceException
	    {
	    // A usable session is kept, so repeated open() calls reuse it.
	    if(session == null || !session.isOpen() || !session.isConnected())
	        {
			// Opened directly from the factory, so template calls do not pick it up; only the
			// session-field checks in this class route work to it.
			session = getHibernateTemplate().getSessionFactory().openSession();
			if(logger.isDebugEnabled())
			    logger.debug("Session open: " + session);
	        }
	    }

	public void rollback() throws PersistenceException
	    {
		Transaction transaction = getSessionHibernate().getTransaction();
		if(transaction != null)
	        {
	        try
		        {
		        transaction.rollback();
	        }
	        catch(HibernateException e){
				// A rollback failure reaches the caller wrapped in PersistenceException.
				throw new PersistenceException("Error executing rollback.", e);
	        }
	        }
	    else	
	        logger.error("Not transaction in progress.");
	    }

	public ClassLoader getClassLoader()
	    {
	    throw new PersistenceException("Method not implemented");
	    }

	public void setClassLoader(ClassLoader classLoader)
	    {
	    }

	public void close() throws PersistenceException
	// Cerrar session abierta.
	    {
	    if(session != null && session.isOpen() && session.isConnected())
	        {
	        if(logger.isDebugEnabled())
	            logger.debug("Session close: " + session);
	        
	        session.close();
	        }
	    else
	        {
	        if(logger.isDebugEnabled())
	            logger.debug("Session already closed.");
	        	
	        }
	    // Cleared even when the session was already closed, so a later open() starts a new one.
	    session = null;
	    }

	public void clear() throws PersistenceException
	    {
	    if(session != null && session.isOpen() && session.isConnected())
	        {
	        if(logger.isDebugEnabled())
	            logger.debug("Session close: " + session);
	        
	        // Detaches every object from the session cache; changes not yet flushed are dropped.
	        session.clear();
	        }
	    else
	        {
	        if(logger.isDebugEnabled())
	            logger.debug("The Session is closed.");	        	
	        }
	    }

	public void destroy() throws PersistenceException
	    {
	    }

	public boolean isPersistent(Object object) throws PersistenceException
	    {
	    throw new PersistenceException("Method not implemented");
	    }

	public void flush() throws PersistenceException
	    {
	    if(session != null && session.isOpen() && session.isConnected())
	        session.flush();
	    else
	        getHibernateTemplate().flush();
	    }

	public Connection getConnection() throws PersistenceException
	    {
	    logger.info("Se aconseja obtener la conexion directamente del Datasource.");
	    // The connection belongs to the session from getSessionHibernate, so it comes from the
	    // support class when open() was not called.
	    return getSessionHibernate().connection();
	    }
    
	public Page select(String _queryString, List _parameterList, int pageNumber, int pageSize)
    	throws PersistenceException
    	{
		int _i = 0;
		Hibernate3Page page = null;
		// Paged selects always take getSessionHibernate's session and hand that same session to
		// the page along with the parameters and driver class.
		Session localSession = getSessionHibernate();
		Query _query = localSession.createQuery(_queryString);
		//define parameter list
		if (_parameterList != null) {
			for (Iterator _iterator = _parameterList.iterator(); _iterator.hasNext();) {
				Object _object = _iterator.next();
				_query.setParameter(_i++, _object);
			}
		}
		page = Hibernate3Page.getHibernatePageInstance(_query, pageNumber,
				pageSize, _parameterList, driverClass, localSession);
		return page;
    	}

	public Page select(String _queryString, Map paramMap, int pageNumber, int pageSize)
    	throws PersistenceException
    	{
    	Hibernate3Page page = null;
    	Session localSession = getSessionHibernate();
		Query _query = localSession.createQuery(_queryString);
		if (paramMap != null) {
			String parameter = null;
			for (Iterator iter = paramMap.keySet().iterator(); iter.hasNext();) {
				parameter = (String) iter.next();
				_query.setParameter(parameter, paramMap.get(parameter));
			}
		}
		page = Hibernate3Page.getHibernatePageInstance(_query, pageNumber,
				pageSize, paramMap, driverClass, localSession);
		return page;

    	}



	public String getDriverClass() {
		return driverClass;
	}



	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}



	public Session getSessionHibernate() {
		// Falls back only when the field is null; a closed but non-null session is returned as it
		// is.
		if(session == null)
		    return getSession();
		return session;
	}
	
	public void evict(Object object) throws PersistenceException {
	    if(session != null && session.isOpen() && session.isConnected())
	        session.evict(object);
	    else
	        getHibernateTemplate().evict(object);
	}
	
	public void refresh(Object object) throws PersistenceException {
	    if(session != null && session.isOpen() && session.isConnected())
	        session.refresh(object);
	    else
	        getHibernateTemplate().refresh(object);
	}
		
	public Object merge(Object object) throws PersistenceException {
	    if(session != null && session.isOpen() && session.isConnected())
		    return session.merge(object);
	    // Returns the managed copy that merge produces, not the argument.
	    return getHibernateTemplate().merge(object);
	}
	
	/**
	 * Elements that are Hibernate proxies are unwrapped; other elements are added as they are.
	 * A null collection gives an empty list.
	 */
	public Collection initializeObject(Collection object) throws PersistenceException{
			Collection retorno = new ArrayList();
			if(object != null){
				Object init;
				for(Iterator iter =object.iterator();iter.hasNext();){
					init = iter.next();
					if(init instanceof HibernateProxy){
						// getImplementation initializes the proxy, so the session that loaded it
						// must still be open.
						init=((HibernateProxy)init).getHibernateLazyInitializer().getImplementation();
					}
					retorno.add(init);
				}
			}
			return retorno;
	}
	

    }
