package com.norvimex.fwk.config.systemProperties.impl;

import java.io.Serializable;

/**
 * Categoria de propriedades: its code selects the rows of the configuration queries, and roLevel
 * ("base", or a level name such as "company", "store", "terminal") the retail object level whose
 * values override the base ones.
 */
public class PropertyCategory implements Serializable {

	private static final long serialVersionUID = 1482301793206870021L;

	private Integer id;

	private Integer code;

	private String name;

	private String roLevel;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoLevel() {
		return roLevel;
	}

	public void setRoLevel(String roLevel) {
		this.roLevel = roLevel;
	}
}
