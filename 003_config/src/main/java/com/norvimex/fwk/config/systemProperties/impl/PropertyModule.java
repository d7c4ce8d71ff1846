/*
 * Serializable bean for a property module: a nullable Integer id and a name, with plain accessors
 * and no other logic.
 */
package com.norvimex.fwk.config.systemProperties.impl;

import java.io.Serializable;

/**
 * Modulo de propriedades, read by PropertyModuleDAO.
 */
public class PropertyModule implements Serializable {

	private static final long serialVersionUID = 3307126591064459017L;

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
