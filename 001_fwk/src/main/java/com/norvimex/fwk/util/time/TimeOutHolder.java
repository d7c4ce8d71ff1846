package com.norvimex.fwk.util.time;

import java.util.Date;

/**
 * Pairs a listener with an alert date and a tracking thread. The timeout value comes from the
 * wrapped listener.
 */
public class TimeOutHolder implements TimeoutListener {

	/**
	 * Creates a <code>Date</code> representing the timeout alert
	 * time for this object.
	 */
	private Date date = null;
	
	/**
	 * The listener to be alerted upon timeout.
	 */
	private TimeoutListener timeoutListener = null;
	
	/**
	 * Holds the tracking thread.
	 */
	private Thread thread = null;

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object _object) {

        // Equality depends only on the wrapped listener: the same reference, or equal by its own
        // equals. A null argument or one of another type ends in a caught exception and returns
        // false.
        try {
			
        	TimeOutHolder _timeOutHolder = (TimeOutHolder)_object;
        	if (getTimeoutListener() == _timeOutHolder.getTimeoutListener()) {
				return true;
			}
        
        	if (getTimeoutListener() != null && getTimeoutListener().equals(_timeOutHolder.getTimeoutListener())) {
        		return true;
        	}
        }
        catch (Exception _exception) {	
        	return false;
        }
        
        return false;
	}

	/**
	 * @return Returns the date.
	 */
	public Date getDate() {
		return date;
	}
	
	/**
	 * This method is not a valid option for use in
	 * this implementation.
	 * 
	 * @return null
	 */
	public Thread getProcessThread() {
		return null;
	}

	/**
	 * @return Returns the thread.
	 */
	public Thread getThread() {
		return thread;
	}

	/**
	 * @see TimeoutListener#getTimeout()
	 */
	public int getTimeout() {
		// Throws NullPointerException if no listener has been set.
		return getTimeoutListener().getTimeout();
	}

	/**
	 * @return Returns the timeoutListener.
	 */
	public TimeoutListener getTimeoutListener() {
		return timeoutListener;
	}

	/**
	 * @param newDate The date to set.
	 */
	public void setDate(Date newDate) {
		date = newDate;
	}

	/**
	 * @param newThread The thread to set.
	 */
	public void setThread(Thread newThread) {
		thread = newThread;
	}
	
	/**
	 * @param newTimeoutListener The timeoutListener to set.
	 */
	public void setTimeoutListener(TimeoutListener newTimeoutListener) {
		timeoutListener = newTimeoutListener;
	}

}
