/*
 * Serializable bean for one system property: id, display name, key, previous and current value
 * strings, and a reference to its category. It has accessors only and checks nothing. The tests
 * copy newValue into oldValue before setting a new value, and the DAO update writes both into an
 * audit line.
 */
package com.norvimex.fwk.config.systemProperties.impl;

import java.io.Serializable;

/**
 * Propriedade de sistema: a key (instance.property) with its value, its previous value and its
 * category. The value read by the configurators is newValue.
 */
public class SystemProperty implements Serializable {

	private static final long serialVersionUID = -2310745870147729612L;

	private Integer id;

	private String name;

	private String key;

	private String oldValue;

	private String newValue;

	/**
	 * Several properties hold the same category instance, and queries select them by its code.
	 */
	private PropertyCategory propertyCategory;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public PropertyCategory getPropertyCategory() {
		return propertyCategory;
	}

	public void setPropertyCategory(PropertyCategory propertyCategory) {
		this.propertyCategory = propertyCategory;
	}
}
