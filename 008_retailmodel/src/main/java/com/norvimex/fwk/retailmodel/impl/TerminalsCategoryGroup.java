/*
 * A terminal group that also carries one terminal category, on top of the type and configuration
 * lists it inherits.
 */
package com.norvimex.fwk.retailmodel.impl;

public class TerminalsCategoryGroup extends TerminalsGroup {

	private static final long serialVersionUID = 1L;

	private TerminalCategory category;

	public TerminalCategory getCategory() {
		return category;
	}

	public void setCategory(TerminalCategory category) {
		this.category = category;
	}

}
