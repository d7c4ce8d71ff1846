package com.norvimex.fwk.communication;

/**
 * Interface for the most fundamental behavior of the
 * client-side communication mechanism.
 */
public interface IClientCommunication extends ICommunication {
	/**
	 * Gets the current number of connection failures that has
	 * occurred.
	 * 
	 * @return connection failures.
	 */
	int getConnectionFailureCount();
	
	/**
	 * Close the communication.
	 * 
	 * @throws CommunicationException Thrown when communication error occurs.
	 */
	void close() throws CommunicationException;
	
	/**
	 * Test if the communication has been closed explicitly.
	 * 
	 * @return <code>True</code> if it has been closed. 
	 */
	boolean isClosed();
	
	/**
	 * Return the maximum number of connection allowed.
	 * 
	 * @return Maximum connection failure count.
	 */
	int getMaxConnectionFailureCount();
	
	/**
	 * Set the maximum number of connection allowed.
	 * 
	 * @param failureCount Maximum connection failure count.
	 */
	void setMaxConnectionFailureCount(int failureCount);
	
	/**
	 * Return the sleep time between two connection trials.
	 * 
	 * @return Sleep time.
	 */
	int getRetrySleep();
	
	/**
	 * Set the sleep time between two connection trials.
	 * 
	 * @param retrySleep Sleep time.
	 */
	void setRetrySleep(int retrySleep);
	
	/**
	 * Get the hostname.
	 * 
	 * @return Hostname.
	 */
	String getHostName();
	
	/**
	 * Set the hostname.
	 * 
	 * @param hostName Hostname.
	 */
	void setHostName(String hostName);
}
