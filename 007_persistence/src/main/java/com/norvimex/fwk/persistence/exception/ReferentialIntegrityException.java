/*
 * Marks a persistence failure as a referential-integrity problem, so callers can catch it apart
 * from other PersistenceException cases; each constructor only forwards its message and/or cause
 * to the superclass.
 */
package com.norvimex.fwk.persistence.exception;

import com.norvimex.fwk.persistence.PersistenceException;

public class ReferentialIntegrityException extends PersistenceException {

	private static final long serialVersionUID = -1107598264821905654L;

	public ReferentialIntegrityException() {
		super();
	}

	public ReferentialIntegrityException(String message) {
		super(message);
	}

	public ReferentialIntegrityException(Throwable cause) {
		super(cause);
	}

	public ReferentialIntegrityException(String message, Throwable cause) {
		super(message, cause);
	}

}
