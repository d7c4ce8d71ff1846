package com.norvimex.fwk.persistence.sp.impl;

import com.norvimex.fwk.persistence.sp.IStatementGenerator;
import com.norvimex.fwk.persistence.sp.StoredProcedureStatementGenerator;

/**
 * Same shape as the Oracle generator: generateStatement gives "{call name(?,...)}". The init
 * statement "execute " is not used by it.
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
