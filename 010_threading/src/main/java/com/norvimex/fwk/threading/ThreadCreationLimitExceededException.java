/*
 * Checked exception that SimpleThreadPool.run throws when no idle worker is left and the pooled
 * and temporary worker counters together have reached the configured thread limit.
 */
package com.norvimex.fwk.threading;

public class ThreadCreationLimitExceededException extends ThreadingException {
	private static final long	serialVersionUID	= -1764342527544936915L;

	public ThreadCreationLimitExceededException() {
		super();
	}

	/**
	 * @param arg0
	 * @param arg1
	 */
	public ThreadCreationLimitExceededException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	/**
	 * @param arg0
	 */
	public ThreadCreationLimitExceededException(String arg0) {
		super(arg0);
	}

	/**
	 * @param arg0
	 */
	public ThreadCreationLimitExceededException(Throwable arg0) {
		super(arg0);
	}

}
