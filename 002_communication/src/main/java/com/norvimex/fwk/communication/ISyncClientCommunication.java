package com.norvimex.fwk.communication;

/**
 * Interface for an synchronous client-side communication mechanism for 
 * sending messages.
 */
public interface ISyncClientCommunication extends IClientCommunication {
	
	 /**
     * Sends a message and receive the response.
     * 
     * @param input Message to be communicated <code>Object</code>
     * @return Response <code>Object</code>
     * @throws CommunicationException when a communication error occurs.
     */
    Object send(Object input) throws CommunicationException;
}
