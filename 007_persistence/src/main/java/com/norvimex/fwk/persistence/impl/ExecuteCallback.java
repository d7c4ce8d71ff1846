/*
 * Runs an HQL update or delete inside a Hibernate Session and returns the affected-row count as an
 * Integer. The query text comes from a constructor or setQuery, and the optional args list is
 * bound as positional parameters in list order.
 */
package com.norvimex.fwk.persistence.impl;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Un HibernateCallback para soportar querys de ACTUALIZACION (UPDATE o DELETE)
 * en el esquema de persistencia de Hibernate.
 */
public class ExecuteCallback implements HibernateCallback {

	private String query;

	private List args;

	public ExecuteCallback() {
	}

	public ExecuteCallback(String query) {
		this.query = query;
	}

	public ExecuteCallback(String query, List args) {
		this.query = query;
		this.args = args;
	}

	public Object doInHibernate(Session session) throws HibernateException {
		Query query = session.createQuery(getQuery());
		if (args != null) {
			// Element i is bound to positional parameter i, starting at 0, so the list order must
			// match the order of the placeholders in the query.
			for (int i = 0; i < args.size(); i++) {
				Object element = args.get(i);
				query.setParameter(i, element);
			}
		}
		Integer integer = new Integer(query.executeUpdate());
		try {
			// The session's JDBC connection is closed before the count is returned. A failure to
			// close is rethrown as a HibernateException.
			session.connection().close();
			return integer;
		} catch (SQLException e) {
			throw new HibernateException(e);
		}        
    }

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

}
