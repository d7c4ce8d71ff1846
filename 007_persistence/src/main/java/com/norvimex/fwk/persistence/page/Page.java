package com.norvimex.fwk.persistence.page;

import java.util.List;

/**
 * One page of the rows of a query, with where it stands in the whole result: page number
 * (the first page is 1), page size and the total number of rows of the query.
 */
public interface Page {

	/**
	 * @return List the rows of this page.
	 */
	List getList();

	/**
	 * @return int the number of this page, starting at 1.
	 */
	int getPageNumber();

	/**
	 * @return int the maximum number of rows of a page.
	 */
	int getPageSize();

	/**
	 * @return int the number of rows of the whole query.
	 */
	int getTotalRows();

	/**
	 * @return int the number of pages of the whole query.
	 */
	int getTotalPages();
}
