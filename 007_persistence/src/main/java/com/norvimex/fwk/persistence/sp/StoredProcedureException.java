package com.norvimex.fwk.persistence.sp;

import com.norvimex.fwk.persistence.PersistenceException;

/**
 * Signals a failure while binding, calling or reading a stored procedure.
 */
public class StoredProcedureException extends PersistenceException {

	private static final long serialVersionUID = 4122914478376651261L;

	public StoredProcedureException() {
		super();
	}

	public StoredProcedureException(String message) {
		super(message);
	}

	public StoredProcedureException(Throwable cause) {
		super(cause);
	}

}
