/*
 * Entity bean for a city: a code, a name and the State it belongs to, with everything else
 * inherited from RetailObject.
 */
package com.norvimex.fwk.retailmodel.impl;

/**
 * City entity: belongs to a state; stores are located in cities.
 */
public class City extends RetailObject {

    private static final long serialVersionUID = 4928106424069447795L;

    private String code;
    private String name;
    /**
     * The link runs from city to state only; State holds no list of its cities.
     */
    private State state;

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

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
