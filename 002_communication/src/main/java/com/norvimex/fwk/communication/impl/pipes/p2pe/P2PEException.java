/*
 * Checked exception carrying a short error code that P2PECommunicationListener copies into the
 * response's return code; the message and cause pass to Exception unchanged.
 */
package com.norvimex.fwk.communication.impl.pipes.p2pe;

public class P2PEException extends Exception {
	private static final long serialVersionUID = -2686260579422712851L;
	private short errorCode;
	
	public P2PEException(short errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public P2PEException(short errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}
	
	public P2PEException(short errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public short getErrorCode() {
		return errorCode;
	}
		
}
