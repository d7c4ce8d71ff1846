package com.norvimex.fwk.threading.impl;

import org.apache.commons.pool.PoolableObjectFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a factory to produce worker threads to be used with Apache commons pool.
 * 
 */
public class WorkerThreadFactory implements PoolableObjectFactory {
	private static final Logger logger = LoggerFactory
			.getLogger(WorkerThreadFactory.class);

	// ATTRIBUTES //////////////////////////////////////////////////
	
	private Class workerType;
	/**
	 * Name suffix, used only when a name is set. For example, name "w" gives "w-0", then "w-1".
	 */
	private int counter = 0;
	private String name;
    
   // PUBLIC METHODS //////////////////////////////////////////////

	/**
	 * Creates new PoolableObject called by pool implementation
	 * 
	 * @return a new Object that the pool will manage
	 * @throws Exception
	 */
	public Object makeObject() {
		// workerType must have a public no-argument constructor and be a WorkerThread. Any failure
		// is rethrown unchecked, so it surfaces from the pool's borrow.
		WorkerThread result = null;
		try {
			logger.debug("Creating WorkerThread ...");
			result = (WorkerThread) workerType.getConstructor( null ).newInstance( null );
			if (name != null) {
				result.setName(name + "-"+counter++ );
			}
		} catch (Exception ex) {
			throw new RuntimeException("Problem when creating worker:", ex);
		}
		return result;
	}

	/**
	 * Destroys the given object.
	 * <p>
	 * By default we will stop the run thread
	 */
	public void destroyObject(Object obj) {
		// Sets the stop flag and interrupts the thread, so a thread that waits idle, or is about to,
		// leaves its loop.
		logger.debug("Destroying WorkerThread ...");
		if (obj instanceof WorkerThread) {
			WorkerThread rt = (WorkerThread) obj;
			rt.setStopped(true);
			rt.interrupt();
		}
	}

	/**
	 * Validates pooled thread according to our needs.
	 * <p>
	 * By default we will verify if the thread is running and if it's in a
	 * thread group. No sofisticated stuff here please!
	 * 
	 * @param obj
	 */
	public boolean validateObject(Object obj) {
		// A thread not yet started passes. A started one passes only while it still has a thread
		// group; Java returns null once a thread has terminated.
		logger.debug("Validating WorkerThread ...");
		if (obj instanceof WorkerThread) {
			WorkerThread rt = (WorkerThread) obj;
			if (rt.isRunning())
				if (rt.getThreadGroup() == null)
					return false;
				else
					return true;
		}
		return true;
	}

	/**
	 * Activates the given object. Pooled object wake up!
	 * 
	 * @param obj
	 */
	public void activateObject(Object obj) {
		logger.debug("Activating WorkerThread ...");
	}

	/**
	 * Passivates the given object When an object is returned to the pool. Null
	 * the result and reset for use again! Remember that it's my duty to notify
	 * the synchronized object, not here!
	 * 
	 * @param obj
	 */
	public void passivateObject(Object obj) {
		logger.debug("Passivating WorkerThread ...");
		if (obj instanceof WorkerThread) {
			WorkerThread wt = (WorkerThread) obj;
			// Clears the result, so a reused thread never exposes the previous job's value.
			wt.setResult(null);
		}
	}

   // PROPERTIES SETTERS AND GETTERS //////////////////////////////
	
	public Class getWorkerType() {
		return workerType;
	}

	public void setWorkerType(Class workerType) {
		this.workerType = workerType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
