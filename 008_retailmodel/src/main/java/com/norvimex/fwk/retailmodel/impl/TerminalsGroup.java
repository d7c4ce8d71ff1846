/*
 * Abstract base for terminal groups, holding a type string and three lists for printing lines,
 * tender configuration and transaction type configuration; a Terminal refers to one through its
 * group field. Equality and hashing come from RetailObject, so groups compare by id alone.
 */
package com.norvimex.fwk.retailmodel.impl;

import java.util.ArrayList;
import java.util.List;

public abstract class TerminalsGroup extends RetailObject {

	private static final long serialVersionUID = 1L;
	
	private String type;
	
	private List printingLines;
	
	private List terminalTenderConfig;
	
	private List transactionTypesConfig;

	/**
	 * Lists start empty, so getters return non-null lists unless a setter stores null; setters
	 * keep the list they are given.
	 */
	public TerminalsGroup(){
		printingLines = new ArrayList();
		terminalTenderConfig = new ArrayList();
		transactionTypesConfig = new ArrayList();
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List getPrintingLines() {
		return printingLines;
	}

	public void setPrintingLines(List printingLines) {
		this.printingLines = printingLines;
	}

	public List getTerminalTenderConfig() {
		return terminalTenderConfig;
	}

	public void setTerminalTenderConfig(List terminalTenderConfig) {
		this.terminalTenderConfig = terminalTenderConfig;
	}

	public List getTransactionTypesConfig() {
		return transactionTypesConfig;
	}

	public void setTransactionTypesConfig(List transactionTypesConfig) {
		this.transactionTypesConfig = transactionTypesConfig;
	}
}
