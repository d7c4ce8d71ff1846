package com.norvimex.fwk.retailmodel.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Holding entity: groups companies under one business name (razon social).
 */
public class Holding extends RetailObject {

    private static final long serialVersionUID = 4181097747268442816L;

    private String razonSocial;
    private String description;
    /**
     * Starts empty, so getCompanies is non-null unless setCompanies is given null. The setter
     * keeps the given list itself, and callers share it.
     */
    private List companies = new ArrayList();
    private String code;

    public Holding(){}

    /**
     * Constructor. Populates object attributes.
     * 
     * @param id holding id
     * @param razonSocial holding name
     * @param description holding description
     */
    public Holding(Integer id, String razonSocial, String description) {
        // The id lives in RetailObject, so it is set through the inherited setter.
        this.setId(id);
        this.razonSocial = razonSocial;
        this.description = description;
    }

    /**
     * Stricter than the id-only rule in RetailObject, because both id and code must match. A
     * holding whose id or code is not set yet equals only itself.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj != null && obj instanceof Holding) {
            Holding holding = (Holding) obj;
            boolean areEquals = holding.getId() != null && holding.getCode() != null
                    && holding.getId().equals(getId()) && holding.getCode().equals(getCode());
            return areEquals;
        }
        return false;
    }

    public int hashCode() {
        int result = getId() == null ? 0 : getId().hashCode();
        return 31 * result + (getCode() == null ? 0 : getCode().hashCode());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public List getCompanies() {
        return companies;
    }

    public void setCompanies(List companies) {
        this.companies = companies;
    }

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
