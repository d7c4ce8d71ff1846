/*
 * Supplies the "call " prefix and the parentheses around the argument list for the inherited
 * StoredProcedureStatementGenerator.
 */
package com.norvimex.fwk.persistence.sp.impl;

import com.norvimex.fwk.persistence.sp.IStatementGenerator;
import com.norvimex.fwk.persistence.sp.StoredProcedureStatementGenerator;

public class OracleSPStatementGenerator extends StoredProcedureStatementGenerator implements IStatementGenerator {

	public String getEndSeparator() {
		return ")";
	}

	
	public String getInitSeparator() {
		return "(";
	}

	
	public String getInitStatement() {
		return "call ";
	}
	
	
}
