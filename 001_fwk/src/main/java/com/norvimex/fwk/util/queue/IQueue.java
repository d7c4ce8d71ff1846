package com.norvimex.fwk.util.queue;

/**
 * Contract for a FIFO queue of arbitrary objects. Whether pop and peek block or fail on an empty
 * queue is left to each implementation.
 */
public interface IQueue {
	
	/**
	 * Inserts an object into the queue. 
	 * 
	 * @param object the object to be inserted.
	 */
	public void push(Object object);
	
	/**
	 * Removes an object from the queue.
	 * 
	 * @return the object.
	 */
	public Object pop();
	
	/**
	 * Returns the object at the top of the queue.
	 * 
	 * @return the object at the top of the queue.
	 */
	public Object peek();
	
	/**
	 * Returns the number of objects in the queue.
	 * 
	 * @return the number of objects in the queue.
	 */
	public int getSize();
	
	/**
	 * Returns <tt>true</tt> if the queue is empty.
	 * 
	 * @return <tt>true</tt> if the queue is empty. Otherwise, returns <tt>false</tt>.
	 */
	public boolean isEmpty();
	
	/**
	 * Clears the queue.
	 */
	public void clear();

}
