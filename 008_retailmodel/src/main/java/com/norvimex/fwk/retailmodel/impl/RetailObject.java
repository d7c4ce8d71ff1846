package com.norvimex.fwk.retailmodel.impl;

import com.norvimex.fwk.persistence.ExtensibleEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the retail entities. Entities extend this
 * class to build entity hierarchies.
 */
@SuppressWarnings("serial")
public class RetailObject extends ExtensibleEntity implements Serializable {
    
 private static final long serialVersionUID = 7991920588283135362L;
 
 private Integer id;
 private List categories = new ArrayList();
    
 /**
  * Two retail objects are equal when their ids are equal. An object not saved yet (no id) is
  * equal only to itself.
  */
    public boolean equals(Object o){
        if (!(o instanceof RetailObject)) {
            return false;
        }
        if (id == null) {
            return this == o;
        }
    	RetailObject co = (RetailObject)o;
        
        Integer coId = co.getId();
        return id.equals(coId);
    }

    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
    
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List getCategories() {
        return categories;
    }

    public void setCategories(List categories) {
        this.categories = categories;
    }
    
    /**
     *  By default this is <code>null</code> because a <code>RetailObject</code> 
     *  is a top level entity. To set the parent object, it needs to be overwritten. 
     */
    public RetailObject getParent() {
        // Subclasses with a container, such as Terminal returning its store, override this.
        return null;
    }
    
    /**
     *  By default returns the id as text.
     */
    public String getCode() {
        // Derived from the id, e.g. id 42 gives "42". Throws NullPointerException while the id is
        // unset, and subclasses with their own code field override it.
        return getId().toString();
    }

    /**
     *  To set the code for a Retail object should be overwritten. 
     */
    public void setCode(String code){}

    /**
     *  By default returns the id as text. To provide a name it should be overwritten. 
     */
    public String getName() {
        // Same rule as getCode: id 7 gives "7", and an unset id throws.
        return getId().toString();
    }
    
    /**
     * To be overwritten. By default does nothing. 
     */
    public void setName(String name){}
}
