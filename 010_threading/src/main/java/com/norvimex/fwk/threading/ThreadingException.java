/*
 * Base checked exception of the threading package. Its constructors pass the message and cause on
 * to Exception, and ApacheThreadPool.run wraps any borrow or start failure in it.
 */
package com.norvimex.fwk.threading;

public class ThreadingException extends Exception {
	
	private static final long serialVersionUID = -2598692388897982080L;

	public ThreadingException() {
		super();
	}

	/**
	 * @param message
	 */
	public ThreadingException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public ThreadingException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ThreadingException(String message, Throwable cause) {
		super(message, cause);
	}

}
