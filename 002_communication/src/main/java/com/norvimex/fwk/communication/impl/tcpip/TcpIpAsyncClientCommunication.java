/*
 * Configures an asynchronous TCP/IP client by adding a remote port to the inherited settings and
 * supplying TcpIpAsyncListenerWorkerContent as its worker content, which reads the host name and
 * this port when it opens its socket.
 */
package com.norvimex.fwk.communication.impl.tcpip;

import com.norvimex.fwk.communication.IAsyncClientCommunication;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.impl.AbstractAsyncClientCommunication;
import com.norvimex.fwk.communication.impl.AbstractAsyncListenerWorkerContent;
import com.norvimex.fwk.interpreter.IInterpreterManager;

public class TcpIpAsyncClientCommunication extends AbstractAsyncClientCommunication {
	
	/**
	 * Remote port used by the worker content's socket; it stays 0 until setPort is called.
	 */
	protected int port;
	
	/**
	 * @param _port The port to set.
	 */
	public void setPort(int _port) {
		this.port = _port;
	}
	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}

	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.AbstractAsyncClientCommunication#createAsyncListenerWorkerContent(com.norvimex.fwk.communication.IAsyncClientCommunication, com.norvimex.fwk.interpreter.IInterpreterManager, com.norvimex.fwk.communication.ICommunicationListener)
	 */
	protected AbstractAsyncListenerWorkerContent createAsyncListenerWorkerContent(
			IAsyncClientCommunication _asyncClientCommunication,
			IInterpreterManager _readInterpreterManager, ICommunicationListener communicationListener) {
		
		// Each call builds a new content bound to the given communication, which must be a
		// TcpIpAsyncClientCommunication for the content's casts to succeed.
		return new TcpIpAsyncListenerWorkerContent (
				_asyncClientCommunication,
				_readInterpreterManager, communicationListener);
	}
}
