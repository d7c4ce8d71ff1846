/*
 * Supplies the TCP/IP parts of an asynchronous listener worker: opening a client socket to the
 * owning communication's host and port, and building a label for that connection. Both of those
 * methods cast the owning communication to TcpIpAsyncClientCommunication, so the worker must
 * belong to one. The two notify hooks have empty bodies.
 */
package com.norvimex.fwk.communication.impl.tcpip;

import com.norvimex.fwk.communication.IAsyncClientCommunication;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.impl.AbstractAsyncListenerWorkerContent;
import com.norvimex.fwk.communication.impl.ISocket;
import com.norvimex.fwk.interpreter.IInterpreterManager;

import java.net.Socket;

public class TcpIpAsyncListenerWorkerContent extends AbstractAsyncListenerWorkerContent {

	/**
	 * Protected, so instances come from code in this package, such as
	 * TcpIpAsyncClientCommunication's factory method.
	 */
	protected TcpIpAsyncListenerWorkerContent(IAsyncClientCommunication _asyncClientCommunication,
			IInterpreterManager _readInterpreterManager, ICommunicationListener communicationListener) {
		
		super(_asyncClientCommunication, _readInterpreterManager, communicationListener);
	}

	public String getContentIdentificationString() {
		// async tcpip client socket.
		TcpIpAsyncClientCommunication _tcpIpAsyncClientCommunication = 
			(TcpIpAsyncClientCommunication) this.asyncClientCommunication;
		
		StringBuffer sb = new StringBuffer (this.asyncClientCommunication.getName()).append("(");
		sb.append(_tcpIpAsyncClientCommunication.getHostName()).append(":")			
			.append(_tcpIpAsyncClientCommunication.getPort())
			.append("[")
			.append(this.id)
			.append("])");
		return sb.toString();
	}
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.AbstractAsyncListenerWorkerContent#createSocketQualifier()
	 */
	public ISocket createSocketQualifier() throws Exception {
		
		// async tcpip client socket.
		TcpIpAsyncClientCommunication _tcpIpAsyncClientCommunication = 
			(TcpIpAsyncClientCommunication) this.asyncClientCommunication;
		// The Socket constructor connects at once, so each call opens a new connection; an unknown
		// host or a refused connection propagates as the thrown exception.
		return new TcpIpSocket(
				new Socket (
						_tcpIpAsyncClientCommunication.getHostName(),
						_tcpIpAsyncClientCommunication.getPort()));
	}
	
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.AbstractAsyncListenerWorkerContent#notifyDisconnection()
	 */
	public void notifyDisconnection() {
		
	}

	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.AbstractAsyncListenerWorkerContent#notifyConnection()
	 */
	public void notifyConnection() {
		
	}	
}
