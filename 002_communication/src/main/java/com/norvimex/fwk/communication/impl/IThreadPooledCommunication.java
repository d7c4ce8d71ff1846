/*
 * Gives a communication a getter and setter for its IThreadPool.
 */
package com.norvimex.fwk.communication.impl;

import com.norvimex.fwk.threading.IThreadPool;

public interface IThreadPooledCommunication {

	public IThreadPool getThreadPool();
	public void setThreadPool(IThreadPool threadPool);
	
	
}
