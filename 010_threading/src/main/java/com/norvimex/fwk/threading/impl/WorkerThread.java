/*
 * Thread that ApacheThreadPool borrows, gives an IWorkerContent and runs through execute(sync,
 * work). The first execute call starts the thread and later calls wake it. Its loop runs the job
 * while done is false, then notifies syncObject and marks itself done. On the next pass it returns
 * itself to the pool and waits. The loop ends once stopped is set, by an interrupt during wait or
 * by WorkerThreadFactory.destroyObject.
 */
package com.norvimex.fwk.threading.impl;

import com.norvimex.fwk.threading.IWorkerContent;
import com.norvimex.fwk.threading.WorkerContentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker thread implementation
 */
public class WorkerThread extends Thread {

	private static Logger logger = LoggerFactory
			.getLogger(WorkerThread.class);

	protected IWorkerContent work;
	/**
	 * Volatile because another thread, the pool's factory, sets it to stop this loop.
	 */
	private volatile boolean stopped = false;
	private boolean running = false;
	private boolean done = true;
	private Object syncObject = null;
	private Object result = null;
	private ApacheThreadPool pool = null;

	public WorkerThread() {
	}

   /**
    * 
    * @param pool Sets the specific pool that is associated to this thread
    */
	public void setPool(ApacheThreadPool pool) {
		this.pool = pool;
	}

   /**
    * Sets a result
    * 
    * @param result to set
    */	
	public void setResult(Object result) {
		this.result = result;
	}

   /**
    * Gets a result
    * 
    * @return the result
    */		
	public Object getResult() {
		return result;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public Object getSyncObject() {
		return syncObject;
	}

	public void setSyncObject(Object syncObject) {
		this.syncObject = syncObject;
	}

	/**
	 * Exceutes the work object in this thread
	 * 
	 * @param synObj
	 * @param work
	 */
	public synchronized void execute(Object synObj, IWorkerContent work) {
		this.syncObject = synObj;
		this.done = false;
		this.work = work;
		// running is set by run() itself, so only the first execute starts the thread; later calls
		// notify it while it waits.
		if (!running) {
			this.setDaemon(true);
			this.start();
		} else {
			notifyAll();
		}
	}

	public void run() {
		running = true;
		logger.debug("run called");
		while (!stopped) {
			if (done) {
				synchronized (this) {
					// The return and the wait happen under this thread's lock. A synchronized
					// execute call therefore cannot set a job and notify between them and lose the
					// wake-up.
					returnToPool();
					try {
						logger.debug("waiting (active: " + pool.getNumActive()
								+ ")");
						this.wait();
					} catch (java.lang.InterruptedException ex) {
						// An interrupt during the wait ends the loop.
						stopped = true;
						logger.error("", ex);
					}
				}
			} else {
				try {
					logger.debug("executing");
					execute();
				} catch (Exception ex) {
					logger.error("", ex);
				}
				finally {
					// Wakes one thread waiting on the caller's sync object, if any, whether or not
					// the job threw.
					if (syncObject != null) {
						synchronized (syncObject) {
							syncObject.notify();
						}
					}
					// Setting done makes the next pass return the thread to the pool and wait.
					reset();
				}// finally
			}
		}
	}

	private void returnToPool() {
		if (pool != null) {
			try {
				logger.debug("returning to pool (active: "
						+ pool.getNumActive() + ")");
				pool.returnObject(this);
			} catch (Exception ex1) {
				logger.error("Exception :", ex1);
			}
		}
	}

	public void reset() {
		this.done = true;
		this.syncObject = null;
	}

	/**
	 * This method does the work
	 * 
	 * @throws WorkerContentException
	 */
	protected void execute() throws WorkerContentException {
		// Wraps any exception from the job, including runtime ones, in WorkerContentException; run
		// logs it and keeps looping.
		try {
			work.work();
		} catch (Exception e) {
			throw new WorkerContentException("An exception has occurred", e);
		}
	}

	public IWorkerContent getWork() {
		return work;
	}

	public void setWork(IWorkerContent work) {
		this.work = work;
	}
}
