package com.norvimex.fwk.retailmodel.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Region entity: a group of stores inside a company.
 */
public class Region extends RetailObject {

    private static final long serialVersionUID = 6412245391906181934L;

    private String code;
    private String name;
    /**
     * Set by CompanyDAO when the region is assigned; the company's regions list keeps the link.
     */
    private Company company;
    private List stores = new ArrayList();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * The id of the region's company, or null when the region has no company.
     */
    public Integer getCompanyId() {
        return company != null ? company.getId() : null;
    }

    public List getStores() {
        return stores;
    }

    public void setStores(List stores) {
        this.stores = stores;
    }
}
