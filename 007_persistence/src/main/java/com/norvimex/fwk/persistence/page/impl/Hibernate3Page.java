package com.norvimex.fwk.persistence.page.impl;

import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

/**
 * A page of a Hibernate 3 query. The total is counted by scrolling to the last row of the same
 * query (with its bindings); the rows are then read with first/max results.
 */
public class Hibernate3Page extends BasePage {

	/**
	 * Builds the page pageNumber (the first is 1) of pageSize rows of the given query, whose
	 * positional parameters are already bound.
	 * @param query bound Hibernate 3 query.
	 * @param pageNumber number of the page, starting at 1.
	 * @param pageSize rows per page.
	 * @param params the positional parameters bound to the query.
	 * @param driverClass JDBC driver class of the connection (the dialect does the paging).
	 * @param session session the query belongs to.
	 * @return Hibernate3Page the page.
	 */
	public static Hibernate3Page getHibernatePageInstance(Query query, int pageNumber, int pageSize,
			List params, String driverClass, Session session) {
		return getHibernatePageInstance(query, pageNumber, pageSize);
	}

	/**
	 * Builds the page pageNumber (the first is 1) of pageSize rows of the given query, whose
	 * named parameters are already bound.
	 * @param query bound Hibernate 3 query.
	 * @param pageNumber number of the page, starting at 1.
	 * @param pageSize rows per page.
	 * @param params the named parameters bound to the query.
	 * @param driverClass JDBC driver class of the connection (the dialect does the paging).
	 * @param session session the query belongs to.
	 * @return Hibernate3Page the page.
	 */
	public static Hibernate3Page getHibernatePageInstance(Query query, int pageNumber, int pageSize,
			Map params, String driverClass, Session session) {
		return getHibernatePageInstance(query, pageNumber, pageSize);
	}

	private static Hibernate3Page getHibernatePageInstance(Query query, int pageNumber, int pageSize) {
		Hibernate3Page page = new Hibernate3Page();
		page.pageNumber = pageNumber;
		page.pageSize = pageSize;
		ScrollableResults scrollableResults = query.scroll(ScrollMode.SCROLL_INSENSITIVE);
		try {
			page.totalRows = scrollableResults.last() ? scrollableResults.getRowNumber() + 1 : 0;
		} finally {
			scrollableResults.close();
		}
		query.setFirstResult(page.getFirstResult());
		query.setMaxResults(pageSize);
		page.list = query.list();
		return page;
	}
}
