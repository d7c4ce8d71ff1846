/*
 * Holds one stored-procedure field's settings as six strings with plain accessors that neither
 * validate nor convert.
 */
package com.norvimex.fwk.persistence.sp.config;

public class FieldParameter
{

	/**
	 * Every field starts null, so getters return null until the matching setter runs.
	 */
	protected String name = null;
	protected String description = null;
	protected String datatype = null;
	protected String map = null;
	protected String index = null;
	protected String format = null;
	
	public String getDatatype()
	{
		return datatype;
	}

	public String getDescription()
	{
		return description;
	}

	public String getFormat()
	{
		return format;
	}

	public String getIndex()
	{
		return index;
	}

	public String getMap()
	{
		return map;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns a fixed label, independent of any set field.
	 */
	public String getNameEntity()
	{
		return "field";
	}

	public void setDatatype(String newDatatype)
	{
		this.datatype = newDatatype;
	}

	public void setDescription(String newDescription)
	{
		this.description = newDescription;
	}

	public void setFormat(String newFormat)
	{
		this.format = newFormat;
	}

	/**
	 * The index is stored as text; nothing here parses or range-checks it.
	 */
	public void setIndex(String newIndex)
	{
		this.index = newIndex;
	}

	public void setMap(String newMap)
	{
		this.map = newMap;
	}

	public void setName(String newName)
	{
		this.name = newName;
	}

}
