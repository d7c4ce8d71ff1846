package com.norvimex.fwk.threading;

/**
 * Interface to be implemented by any object that is "workable".
 * When implemented the object can be executed in the destiny thread pool
 */
public interface IWorkerContent {
	
	/**
	 * Implement within this method everything you want to be executed on destiny thread
	 * 
	 * @throws WorkerContentException
	 */
	public void work() throws WorkerContentException;

	/**
	 * Returns a string that identifies the instance being executed by the worker
	 * 
	 * @return
	 */
	public String getContentIdentificationString();
	
	/**
	 * Tells the worker if it should treat the exception that caused his death. That could be useful 
	 * for he to send the exception to someone 
	 * 
	 * @param e
	 * @return
	 */
	public boolean handleExceptionBeforeWorkerDeath(Exception e);
}
