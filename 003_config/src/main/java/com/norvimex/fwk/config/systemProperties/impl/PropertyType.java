/*
 * Serializable bean for a property type, holding a nullable Integer id and a name behind plain
 * getters and setters.
 */
package com.norvimex.fwk.config.systemProperties.impl;

import java.io.Serializable;

/**
 * Tipo de propriedade.
 */
public class PropertyType implements Serializable {

	private static final long serialVersionUID = 7720198347021365123L;

	private Integer id;

	private String name;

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
}
