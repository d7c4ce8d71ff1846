/*
 * Reattaches an object for update, in the same way as the Hibernate 3 variant, but against the
 * net.sf.hibernate API. saveOrUpdateCopy takes the place of merge, and every failure is passed to
 * manageHibernateException.
 */
package com.norvimex.fwk.persistence.impl;

import com.norvimex.fwk.persistence.PersistenceException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.NonUniqueObjectException;

public class ExtendedHibernatePersistenceManager extends HibernatePersistenceManager {
	public Object update(Object object) throws PersistenceException {
		checkSession();
		if (!session.contains(object)) {
			try {
				session.update(object);
			} catch (NonUniqueObjectException nue) {
				try {
					session.saveOrUpdateCopy(object);
				} catch (HibernateException he) {
					manageHibernateException(he);
				}
			} catch (HibernateException e) {
				manageHibernateException(e);
			}			
		} else {
			try {
				session.saveOrUpdateCopy(object);
			} catch (HibernateException he) {
				manageHibernateException(he);
			}
		}
		return object;
	}


}
