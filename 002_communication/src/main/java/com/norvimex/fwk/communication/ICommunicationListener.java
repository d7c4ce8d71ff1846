package com.norvimex.fwk.communication;

/**
 * Interface for a listener that is invoked once server-side 
 * communication has happened.
 */
public interface ICommunicationListener {

	/**
	 * This method will be invoked once message has been received.
	 * 
	 * @param message Received message.
	 * @return Synchronous reply.
	 */
    Object messageReceived(Object message) throws RequestNotAcceptedException;
}
