package com.norvimex.fwk.threading;

/**
 * Contract for a pool that runs IWorkerContent jobs on other threads. The active and idle counts
 * are indicators and may not be exact.
 */
public interface IThreadPool {
	
	/**
	 * Order thread pool initialization
	 */
	public void initialize();
	
	/**
	 * Tells the thread pool to run the given IWorkerContent on another thread
	 *
	 * @param job The IWorkerContent to run.
	 *
	 * @throws ThreadingException
	 */
	public void run(IWorkerContent job) throws ThreadingException;

	/**
	 * This method returns the number of threads that (might be) still active
	 * in borrowed state from this pool.
	 * <p>
	 * <b>Internal Note</b>: This is only an indicator as extending other pool implementations
	 * may not be 100% precise
	 *
	 * @return the number of threads borrowed.
	 */
	public int getNumActive();

	/**
	 * This method returns the number of threads in the pool that are idle and
	 * waiting for work.
	 *
	 * @return the number of threads in the idle pool.
	 */
	public int getNumIdle();

}
