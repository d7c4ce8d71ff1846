package com.norvimex.fwk.communication;

import com.norvimex.fwk.core.ComponentException;

/**
 * Unchecked exception raised by the communication components when a message can't be read,
 * written, transformed or delivered.
 */
public class CommunicationException extends ComponentException {
	private static final long serialVersionUID = 1L;

	public CommunicationException() {
		super();
	}

	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommunicationException(String message) {
		super(message);
	}

	public CommunicationException(Throwable cause) {
		super(cause);
	}
}
