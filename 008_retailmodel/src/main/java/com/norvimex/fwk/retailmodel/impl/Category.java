package com.norvimex.fwk.retailmodel.impl;

/**
 * Category entity. Retail objects are tagged with categories, and a category lists its own
 * categories through the inherited categories list.
 */
public class Category extends RetailObject {

    private static final long serialVersionUID = -8145307036893624187L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
