package com.norvimex.fwk.threading;

/**
 * Raised when a worker that still holds a job is given another one, or a job is given to an inactive
 * SimpleThreadPool. Also wraps any failure thrown from work().
 */
public class WorkerContentException extends ThreadingException {
	private static final long serialVersionUID = 1897242432615468778L;

	public WorkerContentException() {
		super();
	}

	/**
	 * @param arg0
	 * @param arg1
	 */
	public WorkerContentException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	/**
	 * @param arg0
	 */
	public WorkerContentException(String arg0) {
		super(arg0);
	}

	/**
	 * @param arg0
	 */
	public WorkerContentException(Throwable arg0) {
		super(arg0);
	}

}
