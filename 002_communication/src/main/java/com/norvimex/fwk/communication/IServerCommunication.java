package com.norvimex.fwk.communication;

/**
 * Interface for an server-side communication mechanism for 
 * receiving messages.
 */
public interface IServerCommunication extends ICommunication {
	
	/**
	 * Sets registered listener for the communication.
	 * Once message received will be passed to listener.
	 * 
	 * @param listener Communication listener.
	 */
	void registerListener(ICommunicationListener listener);
	
	/**
	 * Gets deferred response flag.
	 * If <code>True</code> response 
	 * will be posted at a later time.
	 * 
	 * @return Deferred response flag.
	 */
	boolean getDeferredResponse();
    
    /**
	 * Sends the response.
	 * 
	 * @param request Associated request. 
	 * @param response the response object.
	 * @throws CommunicationException error sending the response.
	 */
    void sendResponse(Object request, Object response) throws CommunicationException;
    
    /**
	 * Stops communication by sending shutdown signal.
	 * 
	 * @throws CommunicationException Thrown when communication error occurs.
	 */
    void stop() throws CommunicationException;
}
