/*
 * Builds HibernateTemplatePersistenceManager instances for MultithreadedPersistenceManager, giving
 * each new manager the configured SessionFactory and driver class.
 */
package com.norvimex.fwk.persistence.impl;

import com.norvimex.fwk.persistence.IPersistenceManager;

import org.hibernate.SessionFactory;

public class HibernateTemplatePersistenceManagerFactory
	implements MultithreadedPersistenceManager.PersistenceManagerFactory
	{
	private SessionFactory sessionFactory;
	private String driverClass;
    
	public IPersistenceManager create()
	    {
	    // Checked on every call, so an unconfigured factory fails here instead of returning a
	    // manager without a session factory.
	    if(sessionFactory == null || driverClass == null)
	        throw new IllegalStateException("Las propiedades sessionFactory o driverClass no pueden ser nulas.");
	    // A new manager on each call, so managers never share a session field.
	    HibernateTemplatePersistenceManager pm = new HibernateTemplatePersistenceManager();
	    pm.setSessionFactory(sessionFactory);
	    pm.setDriverClass(driverClass);
	    return pm;
	    }
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}
	}
