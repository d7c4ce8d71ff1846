package com.norvimex.fwk.security.exception;

import com.norvimex.fwk.security.SecurityException;

/**
 * Subclass of SecurityException, so SecurityException handlers also receive it.
 */
public class UserAlreadyExistsException extends SecurityException {

	private static final long serialVersionUID = -3437022435632842374L;

	/**
	 * Leaves the description and cause unset.
	 */
	public UserAlreadyExistsException() {
	}
	
	/**
	 * Constructor to use when the underlying has an error description.
	 */
	public UserAlreadyExistsException(String description) {
		super(description);
	}
    
	/**
	 * Constructor to use when the underlying exception has no error description.
	 */
	public UserAlreadyExistsException(Throwable cause) {
		super(cause);
	}
    
	/**
	 * Constructor to use when you want to add an error description to an underlying exception.
	 */
	public UserAlreadyExistsException(String description, Throwable cause) {
		super(description, cause);
	}
}
