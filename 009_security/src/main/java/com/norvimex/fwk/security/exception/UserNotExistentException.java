package com.norvimex.fwk.security.exception;

import com.norvimex.fwk.security.SecurityException;

/**
 * Subclass of SecurityException, so SecurityException handlers also receive it.
 */
public class UserNotExistentException extends SecurityException {

	private static final long serialVersionUID = 940844456624878727L;

	/**
	 * Leaves the description and cause unset.
	 */
	public UserNotExistentException() {
	}
	/**
	 * Constructor to use when the underlying has an error description.
	 */
	public UserNotExistentException(String description) {
		super(description);
	}
    
	/**
	 * Constructor to use when the underlying exception has no error description.
	 */
	public UserNotExistentException(Throwable cause) {
		super(cause);
	}
    
	/**
	 * Constructor to use when you want to add an error description to an underlying exception.
	 */
	public UserNotExistentException(String description, Throwable cause) {
		super(description, cause);
	}
}
