package com.norvimex.fwk.persistence.page.impl;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.ScrollableResults;

/**
 * A page of a Hibernate 2 query. The total is counted by scrolling to the last row of the same
 * query (with its bindings); the rows are then read with first/max results.
 */
public class Hibernate2Page extends BasePage {

	/**
	 * Builds the page pageNumber (the first is 1) of pageSize rows of the given query, whose
	 * parameters are already bound.
	 * @param query bound Hibernate 2 query.
	 * @param pageNumber number of the page, starting at 1.
	 * @param pageSize rows per page.
	 * @param driverClass JDBC driver class of the connection (kept for the callers; the dialect
	 * does the paging).
	 * @return Hibernate2Page the page.
	 * @throws HibernateException if the query fails.
	 */
	public static Hibernate2Page getHibernatePageInstance(Query query, int pageNumber, int pageSize,
			String driverClass) throws HibernateException {
		Hibernate2Page page = new Hibernate2Page();
		page.pageNumber = pageNumber;
		page.pageSize = pageSize;
		ScrollableResults scrollableResults = query.scroll();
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
