package com.norvimex.fwk.retailmodel.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Store entity: located in a city, assigned to regions, parent of its terminals.
 */
public class Store extends RetailObject {

    private static final long serialVersionUID = -1207406829317929454L;

    private String code;
    private String name;
    private City city;
    /**
     * Regions the store is assigned to; the regions' stores lists keep the link.
     */
    private List regions = new ArrayList();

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

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public List getRegions() {
        return regions;
    }

    public void setRegions(List regions) {
        this.regions = regions;
    }
}
