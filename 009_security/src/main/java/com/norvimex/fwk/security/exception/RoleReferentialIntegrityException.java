package com.norvimex.fwk.security.exception;

import com.norvimex.fwk.security.SecurityException;

/**
 * Thrown by RoleDAO.deleteRole while any user or group still references the role.
 */
public class RoleReferentialIntegrityException extends SecurityException {

	private static final long serialVersionUID = 7206848262862991374L;

	/**
	 * Leaves the description and cause unset.
	 */
	public RoleReferentialIntegrityException() {
	}
	/**
	 * Constructor to use when the underlying has an error description.
	 */
	public RoleReferentialIntegrityException(String description) {
		super(description);
	}
    
	/**
	 * Constructor to use when the underlying exception has no error description.
	 */
	public RoleReferentialIntegrityException(Throwable cause) {
		super(cause);
	}
    
	/**
	 * Constructor to use when you want to add an error description to an underlying exception.
	 */
	public RoleReferentialIntegrityException(String description, Throwable cause) {
		super(description, cause);
	}
}
