/*
 * Replaces update so that a detached object can still be reattached when the session already holds
 * another instance with the same identifier.
 */
package com.norvimex.fwk.persistence.impl;

import com.norvimex.fwk.persistence.PersistenceException;

import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;

public class ExtendedHibernate3PersistenceManager extends Hibernate3PersistenceManager {
	
	public Object update(Object object) throws PersistenceException {
		checkSession();
		// A detached object is first reattached with update. A NonUniqueObjectException means
		// another instance with that identifier is already in the session, so merge is used
		// instead.
		if (!session.contains(object)) {
			try {
				session.update(object);
			} catch (NonUniqueObjectException nue) {
				try {
					session.merge(object);
				} catch (HibernateException he) {
					rollbackOnFailure();
					if (isAutoClose()) { close(); }
					throw new PersistenceException(he);
				}
			} catch (HibernateException e) {
				rollbackOnFailure();
				if (isAutoClose()) { close(); }
				throw new PersistenceException(e);
			}			
		} else {
			try {
				session.saveOrUpdate(object);
			} catch (HibernateException he) {
				rollbackOnFailure();
				if (isAutoClose()) { close(); }
				throw new PersistenceException(he);
			}
		}
		// The argument itself is returned, not the copy that merge produces.
		return object;	
	}	

}
