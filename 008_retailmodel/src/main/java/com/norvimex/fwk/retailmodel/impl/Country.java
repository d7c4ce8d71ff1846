/*
 * Entity bean for a country, holding only a code and a name beyond what RetailObject provides;
 * states point to it, and it does not point back.
 */
package com.norvimex.fwk.retailmodel.impl;

/**
 * Country entity, parent of states.
 */
public class Country extends RetailObject {

    private static final long serialVersionUID = 2301836427617180524L;

    private String code;
    private String name;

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
}
