package com.norvimex.fwk.util.queue.impl;

import com.norvimex.fwk.util.queue.IQueue;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.BufferUtils;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.log4j.Logger;

/**
 * The Queue is a <i>thread-safe</i> FIFO-based queue.
 * 
 */

public class Queue implements IQueue {

	static final Logger logger = Logger.getLogger(Queue.class);
	
	/**
	 * The queue.
	 */
	protected Buffer queue;

	/**
	 * Default constructor.
	 */
	public Queue() {

		// set up the queue
		queue = BufferUtils.synchronizedBuffer(new UnboundedFifoBuffer());
	}

	/**
	 * Inserts an object into the queue. 
	 * 
	 * @param _obj the object to be inserted.
	 */
	public synchronized void push(Object _obj) {

		// notifyAll() needs this object's monitor, so push is synchronized. It wakes every thread
		// waiting in pop or peek, since waking only a peek would leave a waiting pop asleep.
		try {

			queue.add(_obj);
			notifyAll();
		}
		catch (Exception _e) {
			logger.error("Error in queue push.", _e);    
		}
	}

	/**
	 * Removes an object from the queue.
	 * 
	 * @return the object.
	 */
	public synchronized Object pop() {

		// The loop re-checks emptiness after every wakeup, because another pop may already have
		// taken the element.
		try {

			// while the queue is empty
			while (queue.isEmpty() == true)
				// block this thread
				wait();
		}
		catch (Exception _e) {
                        logger.error("Error in queue pop.", _e);    
		}
		// return the object from the top of the queue
		return queue.remove();
	}

	/**
	 * Returns the object at the top of the queue.
	 * 
	 * @return the object at the top of the queue.
	 */
	public synchronized Object peek() {

		// Blocks the same way pop does, but get() leaves the head in place.
		try {

			// while the queue is empty
			while (queue.isEmpty() == true)
				// block this thread
				wait();
		}
		catch (Exception _e) {
            logger.error("Error in queue peek.", _e);    
		}
		// return the object from the top of the queue
		return queue.get();
	}

	/**
	 * Returns the number of objects in the queue.
	 * 
	 * @return the number of objects in the queue.
	 */
	public int getSize() {

		// Runs without this object's monitor. The synchronized buffer guards the call itself.
		return queue.size();
	}

	/**
	 * Returns <tt>true</tt> if the queue is empty.
	 * 
	 * @return <tt>true</tt> if the queue is empty. Otherwise, returns <tt>false</tt>.
	 */
	public boolean isEmpty() {

		return queue.isEmpty();
	}

	/**
	 * Clears the queue.
	 */
	public void clear() {

		try {
			queue.clear();
		}
		catch (Exception _e) {
            logger.error("Error in queue clear.", _e);    
			// If clearing fails, a fresh empty buffer replaces the old one, so the queue is left
			// empty either way.
			queue = BufferUtils.synchronizedBuffer(new UnboundedFifoBuffer());
		}
	}

}
