/*
 * Connects a client straight to a server listener inside one JVM. send passes the message through
 * the writer interpreters, then the registered listener, then the reader interpreters, and returns
 * the result synchronously. No stream or pipe is involved, so the connection, host and response
 * methods it inherits throw CommunicationException.
 */
package com.norvimex.fwk.communication.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.IServerCommunication;
import com.norvimex.fwk.communication.ISyncClientCommunication;

public class JavaDirectCommunication extends AbstractServerCommunication
	implements ISyncClientCommunication, IServerCommunication {

	
	public JavaDirectCommunication() {
		super();
	}

	/**
	 * initialize or the manager setters must run first. A missing manager or listener causes a
	 * NullPointerException, which is wrapped in CommunicationException with its cause kept, like
	 * any other exception.
	 */
	public Object send(Object _message) throws CommunicationException {
		try {
			Object transformedInputMessage = this.writerInterpreterManager.transform(_message);
			Object processedMesssage = this.communicationListener.messageReceived(transformedInputMessage);
			return this.readerInterpreterManager.transform(processedMesssage);
		} catch (Exception e) {
			throw new CommunicationException("Error processing request", e);
		}
		
	}
	
	public void initialize() throws CommunicationException {
		super.initialize();
		if (this.name == null){
			this.name = "JAVA_COMMUNICATION";
		}
	}

	public void close() throws CommunicationException {
		throw new CommunicationException("Method not implemented");
		
	}

	

	/**
	 * These methods declare no throws clause, so CommunicationException must be unchecked for this
	 * to compile.
	 */
	public int getConnectionFailureCount() {
		throw new CommunicationException("Method not implemented");
	}

	

	public String getHostName() {
		throw new CommunicationException("Method not implemented");
	}

	

	public int getMaxConnectionFailureCount() {
		throw new CommunicationException("Method not implemented");
	}

	

	public int getRetrySleep() {
		throw new CommunicationException("Method not implemented");
	}

	
	/**
	 * Always returns false, because nothing here tracks a closed state.
	 */
	public boolean isClosed() {
		return false;
	}

	public void setHostName(String name) {
		throw new CommunicationException("Method not implemented");
		
	}

	

	public void setMaxConnectionFailureCount(int value) {
		throw new CommunicationException("Method not implemented");
		
	}

	

	public void setRetrySleep(int value) {
		throw new CommunicationException("Method not implemented");
		
	}

	public boolean getDeferredResponse() {
		throw new CommunicationException("Method not implemented");
	}



	public void sendResponse(Object key, Object responseMessage)
			throws CommunicationException {
		throw new CommunicationException("Method not implemented");
	}

	public void stop() throws CommunicationException {
		throw new CommunicationException("Method not implemented");
	}

	

	

}
