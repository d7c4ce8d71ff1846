/*
 * Synchronous TCP/IP client. connect opens a socket to the inherited hostName and port, sets its
 * read timeout, wraps its streams in a buffer provider, and records a link label used in log
 * lines. send turns a message into bytes with the writer interpreter manager, writes them through
 * the writer, and, only when respondingMessage is set, blocks for a reply that the reader and
 * reader interpreter manager turn back into an object. A null socket field means there is no
 * connection: connect refuses to run while it is set, and close always clears it, so reconnect
 * closes before connecting.
 */
package com.norvimex.fwk.communication.impl.tcpip;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.ISyncClientCommunication;
import com.norvimex.fwk.communication.impl.AbstractClientCommunication;
import com.norvimex.fwk.communication.io.BufferProviderFactory;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.impl.DefaultStreamBufferProviderFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpIpSyncClientCommunication extends AbstractClientCommunication implements ISyncClientCommunication {

	// logger
	static final Logger logger = LoggerFactory.getLogger(TcpIpSyncClientCommunication.class);
	
	protected String linkData = null;
	protected Socket socket = null;
	
	/**
	 * The port to put the socket in.
	 */
	private int port;
	
	/**
	 * Socket timeout in order to wait for server responses.
	 */
	private int socketTimeout;
	
	/**
	 * Indicates that the sent message will get a response object.
	 */
	private boolean respondingMessage;
	
	/**
	 * Indicates if client connection should be stablished in a 
	 * synchronuos way when initialized.
	 */
	private boolean connectOnStartup = true;
	
	/**
	 * Built anew on each connect; send uses it, so connect must have succeeded before any send.
	 */
	private IBufferProvider streamBufferProvider;
	
	/**
	 * Read only in connect, so a replacement set through setBufferProviderFactory applies from the
	 * next connection.
	 */
	private BufferProviderFactory bufferProviderFactory = new DefaultStreamBufferProviderFactory();
	
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.ISyncClientCommunication#initialize()
	 */
	public void initialize() throws CommunicationException {
		
		// With connectOnStartup false, the caller must call connect before send.
		super.initialize();
		
		if(this.connectOnStartup) {
			connect();
		}
	}

	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.ISyncClientCommunication#connect()
	 */
	public void connect() throws CommunicationException {
		try {
			// Guards against replacing a live socket; close must clear the field first.
			if(socket != null) {
				// This is a CommunicationException, not an IOException, so it passes the catches
				// below unchanged.
				throw new CommunicationException("Socket not properly closed. Close it first.");
			}
			// 1. Stablish socket connection.
			socket = new Socket (hostName, port);
			// Timeout in milliseconds for each blocking read; the default 0 means reads wait
			// indefinitely.
			socket.setSoTimeout(this.socketTimeout);
			
			streamBufferProvider = bufferProviderFactory.createBufferProvider(socket, socket.getInputStream(), socket.getOutputStream());
			
			this.linkData = new StringBuffer().append(this.name)
							.append("{")
							.append(socket.getLocalAddress().getHostAddress()).append(":")
							.append(socket.getLocalPort())
							.append("->").append(socket.getInetAddress().getHostAddress())
							.append(":").append(socket.getPort())
							.append("}").toString();
			
		} catch (UnknownHostException e) {
				
			// The UnknownHostException and SocketException catches come first because both are
			// IOException subclasses; each kind is wrapped with its own message.
			throw new CommunicationException("An UnknownHostException has occurred: ", e);
				
		} catch (SocketException e) {
		
			throw new CommunicationException("A SocketException has occurred: ", e);
				
		} catch (IOException e) {
				
			throw new CommunicationException("An IOException has occurred: ", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.IClientCommunication#send(java.lang.Object)
	 */
	public Object send(Object message) throws CommunicationException {
	
		Object responseObject = null;
		
		try {
			
			// The writer interpreter manager must return a byte array; any other result raises
			// ClassCastException, which is wrapped below.
			byte[] outputMessage = (byte[]) writerInterpreterManager.transform(message);
			
			if(logger.isDebugEnabled()) {
				logger.debug(this.linkData + " - Message to send " + new String(outputMessage));
			}
			
		
			this.writer.writeMessage(outputMessage, this.streamBufferProvider);
			
			if(logger.isDebugEnabled()) {
				logger.debug(this.linkData + " - Message sent ok");
			}
			
			// 5. get server response if required.
			if(!this.isRespondingMessage()) {
				// For one-way sends nothing is read and the result is null.
				return responseObject;
			}
			
			if(logger.isDebugEnabled()) {
				logger.debug(this.linkData + " - Waiting for server response");
			}
			
			// Blocks for at most socketTimeout milliseconds if that is non-zero.
			byte[] responseMessage = this.reader.readMessage(this.streamBufferProvider);
				
			// A null reply is returned as null without going through the reader interpreter
			// manager.
			if(responseMessage == null) {
				if(logger.isDebugEnabled()) {
					logger.debug(this.linkData + " - Server response is null");
				}
				return null;
			}
			
			if(logger.isDebugEnabled()) {
				logger.debug(this.linkData + " - Server response: " + new String(responseMessage));
			}
			responseObject = this.readerInterpreterManager.transform(responseMessage);
			
		} catch (CommunicationException e) {
			// Rethrown as-is so that it is not wrapped again by the general catch.
			throw e;
		}
		catch (Exception _e) {
			// I/O errors, interpreter failures and cast errors all reach the caller as a
			// CommunicationException.
			throw new CommunicationException (
					"An unexpected error has occurred", _e);
		}
	
		return responseObject;
	}
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.IClientCommunication#close()
	 */
	public void close() {
		// Cleaning up.
		try {
			// A null or already closed socket skips straight to the finally block.
			if (socket != null && !socket.isClosed()) {
				
				// Flush pending output before closing the socket.
				socket.getOutputStream().flush();
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			// Errors are logged and not thrown, so close never fails for its caller.
			logger.error("Error closing socket", e);
		} finally {
			// The field is cleared even when the flush or close throws, which lets a later connect
			// proceed.
			socket = null;
		}
	}
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.ISyncClientCommunication#reconnect()
	 */
	public void reconnect() throws CommunicationException {
		
		// Whenever the socket field is set, isClosed returns false, so the old socket is closed
		// before a new one is opened.
		if(!this.isClosed()) {
			this.close();
		}
		connect();
	}
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.ISyncClientCommunication#isClosed()
	 */
	public boolean isClosed() {
		
		if(socket == null) {
			return true;
		}
		// Socket.isConnected stays true after the socket is closed, so this returns true only once
		// close has cleared the field.
		return !socket.isConnected();
	}
	
	/**
	 * @return Returns the respondingMessage.
	 */
	public boolean isRespondingMessage() {
		return respondingMessage;
	}
	/**
	 * @param respondingMessage
	 * The respondingMessage to set.
	 */
	public void setRespondingMessage(boolean respondingMessage) {
		this.respondingMessage = respondingMessage;
	}
	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param socketPort The port to set.
	 */
	public void setPort(int socketPort) {
		this.port = socketPort;
	}
	
	/**
	 * @return Returns the connectOnStartup.
	 */
	public boolean isConnectOnStartup() {
		// Read only in initialize; changing it afterwards has no effect.
		return connectOnStartup;
	}
	/**
	 * @param connectOnStartup The connectOnStartup to set.
	 */
	public void setConnectOnStartup(boolean connectOnStartup) {
		this.connectOnStartup = connectOnStartup;
	}

	/**
	 * @return Returns the socketTimeout.
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}
	/**
	 * @param socketTimeout The socketTimeout to set.
	 */
	public void setSocketTimeout(int socketTimeout) {
		// Applied by connect, so a new value takes effect on the next connection.
		this.socketTimeout = socketTimeout;
	}

	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.AbstractClientCommunication#addConnectionFailureCount(int)
	 */
	public void addConnectionFailureCount(int _iValue) {}

	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.AbstractClientCommunication#setConnectionFailureCount(int)
	 */
	public void setConnectionFailureCount(int _iValue) {}

	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.AbstractClientCommunication#getRetryCount()
	 */
	public int getRetryCount() {
		// No retries are reported, and the two failure-count methods above ignore their argument.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.ISyncClientCommunication#getBufferProviderFactory()
	 */
	public BufferProviderFactory getBufferProviderFactory() {
		return this.bufferProviderFactory;
	}
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.ISyncClientCommunication#setBufferProviderFactory(com.norvimex.fwk.communication.io.BufferProviderFactory)
	 */
	public void setBufferProviderFactory(BufferProviderFactory bufferProviderFactory) {
		this.bufferProviderFactory = bufferProviderFactory;
	}
}
