package com.norvimex.fwk.config.systemProperties.impl;

import com.norvimex.fwk.retailmodel.impl.RetailObject;

import java.io.Serializable;

/**
 * Holds each reference twice, as an object and as an id (retailObject/retailObjectId,
 * systemProperty/systemPropertyId). The setters keep neither pair in sync.
 */
public class ConfigurationValue implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized values compatible while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 5479224480569257675L;

	/**
	 * Null until assigned, since it is a boxed Integer.
	 */
	private Integer id;

	/**
	 * Stores the value before the change, alongside newValue.
	 */
	private String oldValue;

	private String newValue; //novo

	/**
	 * Setting this does not update retailObjectId, and setting the id does not update this object.
	 */
	private RetailObject retailObject; //objeto de referencia

	private Integer retailObjectId; //id do objeto de referencia

	/**
	 * Setting this does not update systemPropertyId. Callers must set both when they need both.
	 */
	private SystemProperty systemProperty;
	
	private Integer systemPropertyId;
	
	public ConfigurationValue() {
		super();
	}

	/**
	 * @return Returns the newValue.
	 */
	public String getNewValue() {
		return newValue;
	}

	/**
	 * @param newValue
	 *                   The newValue to set.
	 */
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	/**
	 * @return Returns the oldValue.
	 */
	public String getOldValue() {
		return oldValue;
	}

	/**
	 * @param oldValue
	 *                   The oldValue to set.
	 */
	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	/**
	 * @return Returns the retailObject.
	 */
	public RetailObject getRetailObject() {
		return retailObject;
	}

	/**
	 * @param retailObject
	 *                   The retailObject to set.
	 */
	public void setRetailObject(RetailObject retailObject) {
		this.retailObject = retailObject;
	}

	/**
	 * @return Returns the retailObjectId.
	 */
	public Integer getRetailObjectId() {
		return retailObjectId;
	}

	/**
	 * @param retailObjectId
	 *                   The retailObjectId to set.
	 */
	public void setRetailObjectId(Integer retailObjectId) {
		this.retailObjectId = retailObjectId;
	}

	/**
	 * @return Returns the id.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *                   The id to set.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Retorna a variavel systemProperty
	 * 
	 * @return
	 */
	public SystemProperty getSystemProperty() {
		return systemProperty;
	}

	/**
	 * @param systemProperty
	 */
	public void setSystemProperty(SystemProperty systemProperty) {
		this.systemProperty = systemProperty;
	}

	/**
	 * Retorna a variavel systemPropertyId
	 * 
	 * @return
	 */
	public Integer getSystemPropertyId() {
		return systemPropertyId;
	}

	/**
	 * @param systemPropertyId
	 */
	public void setSystemPropertyId(Integer systemPropertyId) {
		this.systemPropertyId = systemPropertyId;
	}

}
