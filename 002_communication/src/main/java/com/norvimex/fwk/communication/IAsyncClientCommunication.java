package com.norvimex.fwk.communication;

/**
 * Interface for an asynchronous client-side communication mechanism for 
 * sending messages.
 */
public interface IAsyncClientCommunication extends IClientCommunication {

	/**
	 * Sends message.
	 * 
	 * @param message Message to be communicated.
	 * @throws CommunicationException Thrown when communication error occurs.
	 */
	void send(Object message) throws CommunicationException;
}
