package com.norvimex.fwk.persistence.sp.config;

/**
 * Holds a single name string, which is stored without any checks.
 */
public class FieldTypeCondition
{
	protected String name;

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

}
