package com.norvimex.fwk.persistence.sp.impl;

import com.norvimex.fwk.persistence.sp.IStatementGenerator;
import com.norvimex.fwk.persistence.sp.StoredProcedureStatementGenerator;

/**
 * Same shape as the Oracle generator, but the statement opens with "execute ".
 */
public class SQLServerSPStatementGenerator extends StoredProcedureStatementGenerator implements IStatementGenerator {

	public String getEndSeparator() {
		return ")";
	}

	public String getInitSeparator() {
		return "(";
	}

	public String getInitStatement() {
		return "execute ";
	}

}
