package com.norvimex.fwk.persistence.page.impl;

import com.norvimex.fwk.persistence.page.Page;

import java.util.List;

/**
 * Holds the rows and the position of a page; the Hibernate pages fill it.
 */
public class BasePage implements Page {

	protected List list;

	protected int pageNumber;

	protected int pageSize;

	protected int totalRows;

	public List getList() {
		return list;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public int getTotalPages() {
		return (pageSize <= 0) ? 1 : (totalRows + pageSize - 1) / pageSize;
	}

	/**
	 * Index of the first row of the page in the whole result.
	 */
	protected int getFirstResult() {
		return (pageNumber - 1) * pageSize;
	}
}
