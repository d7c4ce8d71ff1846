package com.norvimex.fwk.threading.impl;

import com.norvimex.fwk.threading.IThreadPool;
import com.norvimex.fwk.threading.IWorkerContent;
import com.norvimex.fwk.threading.ThreadingException;

import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Commons-pool backed pool whose pooled objects are WorkerThread instances built by a
 * WorkerThreadFactory.
 */
public class ApacheThreadPool extends GenericObjectPool implements IThreadPool {

	/**
	 * Builds its own factory for plain WorkerThread. By default at most 4 threads are borrowed at
	 * once and 2 are kept idle. Idle threads become evictable after 30 s, and each thread is
	 * validated on borrow.
	 */
	public ApacheThreadPool() {
		super();
		
		// Default settings
		this.setMaxIdle(2);
		this.setMaxActive(4);
		this.setMinEvictableIdleTimeMillis(30000);
		this.setTestOnBorrow(true);
		WorkerThreadFactory tf = new WorkerThreadFactory();
		tf.setWorkerType(WorkerThread.class);
		this.setFactory(tf);
		
		// TODO ApacheThreadPool -> template method events for worker threading (active, borrow, etc..)
	}
	
	/**
	 * Applies the same defaults, but the caller's factory decides the worker type and names.
	 */
	public ApacheThreadPool(WorkerThreadFactory objFactory) {
		super(objFactory);
		
		// Default settings
		this.setMaxIdle(2);
		this.setMaxActive(4);
		this.setMinEvictableIdleTimeMillis(30000);
		this.setTestOnBorrow(true);
	}
	
	/**
	 * All limits come from config. None of the defaults above are applied.
	 */
	public ApacheThreadPool(WorkerThreadFactory objFactory, org.apache.commons.pool.impl.GenericObjectPool.Config config) {
		super(objFactory, config);
	}

    /**
     * @see org.apache.commons.pool.impl.GenericObjectPool#borrowObject()
     */
    public Object borrowObject() throws Exception {
    	// TODO override to do something on borrow (template method?)
    	return super.borrowObject();
    };
	
    /**
     * @see org.apache.commons.pool.impl.GenericObjectPool#returnObject(java.lang.Object)
     */
	public void returnObject(Object obj) throws Exception {
       // TODO override to do something on return of thread (template method?)
       super.returnObject(obj);
    }

	/**
	 * @see com.norvimex.fwk.threading.IThreadPool#initialize()
	 */
	public void initialize() {
		// TODO Implement ApacheThreadPool -> initialize (just do configuration - is there anything to do?? maybe init on setter call)
	}

    /**
     * Tells thread pool to run the given IWorkerContent on another thread
     */
    public void run(IWorkerContent _workerContent)
        throws ThreadingException {
    	
        try {
            // Borrowing may block or fail once the active limit is reached. Any failure here is
            // rethrown as ThreadingException.
            WorkerThread wt = (WorkerThread) borrowObject();
            wt.setWork(_workerContent);
            // Must be set before execute, because the thread hands itself back to this pool once
            // its job is done.
            wt.setPool(this);
            wt.execute(new Object(), _workerContent);
        } catch (Exception e) {
            throw new ThreadingException("A problem has occurred when running a task from pool:", e);
        }
    }
}
