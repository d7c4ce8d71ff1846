package com.norvimex.fwk.persistence.sp.config;

/**
 * Pairs a name with a class name; both stay null until set, and nothing here checks them.
 */
public class FieldTypeParameter
{
	private String name = null;
    private String classname = null;

	/**
	 * Returns the classname.
	 * @return String
	 */
	public String getClassname()
	{
		return classname;
	}

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the classname.
	 * @param classname The classname to set
	 */
	public void setClassname(String classname)
	{
		this.classname = classname;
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
