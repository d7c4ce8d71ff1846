/*
 * Holds one terminal's data: its name, code, manufacturer and model, plus its owning store, the
 * store id, its group and its category. getParent returns the store, so the entity hierarchy runs
 * from terminal up to store. equals needs both id and code to match, while hashCode is inherited
 * from RetailObject and uses only the id; this stays consistent because equal terminals always
 * share an id.
 */
package com.norvimex.fwk.retailmodel.impl;

/**
 * Terminal entity. Its parent in the entity hierarchy is the store
 * it belongs to.
 */
public class Terminal extends RetailObject {
    
    private static final long serialVersionUID = -2227581346144648726L;
    
    String name;
    
    Store store;
    
    String code;
	
    /**
     * Kept apart from store: setStore does not update this id, so callers must set both.
     */
    Integer storeId;
    
    String manufacturerName;
    
    String terminalModel;
    
    TerminalsGroup group;
    
    TerminalCategory category;
    
    /**
     * Leaves code null, so this terminal equals only itself until setCode is called.
     */
    public Terminal(Integer id, String name) {
        this.setId(id);
        this.name = name;
    }

    public void setStore(Store store){
        this.store = store;
    }

    public Terminal(){}

    /**
     * Matches Holding's rule, where id and code must both match. A terminal whose id or code is
     * not set yet equals only itself.
     */
    public boolean equals(Object o){
        if (o == this) {
            return true;
        }
        // A null id or code on the other terminal gives false, and a null id here fails the id
        // comparison. For example, two terminals with id 5 and code "T1" are equal, but id 5 with
        // codes "T1" and "T2" are not.
        if (o != null && o instanceof Terminal) {
            Terminal terminal = (Terminal)o;
           
            return terminal.getId() != null && terminal.getCode() != null
                    && terminal.getId().equals(getId()) && terminal.getCode().equals(getCode());
        } else
            return false;
    }

    public Store getStore(){
        return store;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public String getTerminalModel() {
		return terminalModel;
	}

	public void setTerminalModel(String terminalModel) {
		this.terminalModel = terminalModel;
	}

	public TerminalsGroup getGroup() {
		return group;
	}

	public void setGroup(TerminalsGroup group) {
		this.group = group;
	}

	public TerminalCategory getCategory() {
		return category;
	}

	public void setCategory(TerminalCategory category) {
		this.category = category;
	}
	
	public String toString(){
		return this.getName();
	}

    /**
     * Replaces the null default from RetailObject, and returns null while no store is set.
     */
    public RetailObject getParent() {
        return getStore();
    }
}
