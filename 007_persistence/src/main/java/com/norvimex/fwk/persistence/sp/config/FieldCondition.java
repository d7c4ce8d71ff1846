package com.norvimex.fwk.persistence.sp.config;

/**
 * Holds a single index string, which is stored without any checks.
 */
public class FieldCondition
{
	protected String index;

	/**
	 * Returns the index.
	 * @return String
	 */
	public String getIndex()
	{
		return index;
	}

	/**
	 * Sets the index.
	 * @param aName The index to set
	 */
	public void setIndex(String aName)
	{
		this.index = aName;
	}

}
