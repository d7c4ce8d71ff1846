/*
 * Entity bean for a state: a code, a name and the Country it belongs to, beyond what RetailObject
 * provides.
 */
package com.norvimex.fwk.retailmodel.impl;

/**
 * State entity: belongs to a country and is the parent of cities.
 */
public class State extends RetailObject {

    private static final long serialVersionUID = -6632405788414453064L;

    private String code;
    private String name;
    /**
     * The link runs from state to country only; cities in turn point to their state.
     */
    private Country country;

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

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
}
