package com.norvimex.fwk.security.exception;

import com.norvimex.fwk.security.SecurityException;

/**
 * Thrown by RoleDAO.deleteRole for a null role or a name with no unique match.
 */
public class RoleNotExistentException extends SecurityException {

	private static final long serialVersionUID = -5325176262075631530L;

	/**
	 * Leaves the description and cause unset.
	 */
	public RoleNotExistentException() {
	}
	/**
	 * Constructor to use when the underlying has an error description.
	 */
	public RoleNotExistentException(String description) {
		super(description);
	}
    
	/**
	 * Constructor to use when the underlying exception has no error description.
	 */
	public RoleNotExistentException(Throwable cause) {
		super(cause);
	}
    
	/**
	 * Constructor to use when you want to add an error description to an underlying exception.
	 */
	public RoleNotExistentException(String description, Throwable cause) {
		super(description, cause);
	}
}
