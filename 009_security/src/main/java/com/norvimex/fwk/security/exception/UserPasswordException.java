/*
 * Signals a password error as a ComponentException; each constructor passes its message and cause
 * unchanged to the superclass.
 */
package com.norvimex.fwk.security.exception;

import com.norvimex.fwk.core.ComponentException;

public class UserPasswordException extends ComponentException {

	private static final long serialVersionUID = -8013004713469697262L;

	public UserPasswordException() {
	}

	public UserPasswordException(String message) {
		super(message);
	}

	public UserPasswordException(Throwable cause) {
		super(cause);
	}

	public UserPasswordException(String message, Throwable cause) {
		super(message, cause);
	}

}
