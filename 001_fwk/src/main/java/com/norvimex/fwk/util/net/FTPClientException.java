/*
 * Reports FTPClient connection, login, transfer, directory and file-type failures, often carrying
 * the server reply or the underlying IOException as cause.
 */
package com.norvimex.fwk.util.net;

import com.norvimex.fwk.core.ComponentException;

public class FTPClientException extends ComponentException {

	private static final long serialVersionUID = -1924401982029734406L;

	/**
	 * Default constructor
	 */
	public FTPClientException() {
		super();
	}

	/**
	 * Used when an IOException or other error is wrapped with a readable message.
	 */
	public FTPClientException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public FTPClientException(String arg0) {
		super(arg0);
	}

	public FTPClientException(Throwable arg0) {
		super(arg0);
	}

}
