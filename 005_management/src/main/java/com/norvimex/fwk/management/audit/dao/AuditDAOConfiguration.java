package com.norvimex.fwk.management.audit.dao;

/**
 * minStorageDays must be set before depuration; the value 0 puts the cutoff on the current day.
 */
public class AuditDAOConfiguration {

	/**
	 * Minimum history storage period in days. Records older than this
	 * are deleted when the audit history is depurated.
	 */
	private long minStorageDays;

	/**
	 * @return Returns the minStorageDays.
	 */
	public long getMinStorageDays() {
		return this.minStorageDays;
	}

	/**
	 * @param minStorageDays The minStorageDays to set.
	 */
	public void setMinStorageDays(long minStorageDays) {
		this.minStorageDays = minStorageDays;
	}
}
