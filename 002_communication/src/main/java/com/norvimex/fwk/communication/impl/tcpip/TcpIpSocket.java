/*
 * Adapts a java.net.Socket to the ISocket interface, passing close and stream access straight to
 * the wrapped socket and wrapping each IOException in a CommunicationException.
 */
package com.norvimex.fwk.communication.impl.tcpip;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.impl.ISocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpIpSocket implements ISocket {

	/**
	 * Set by the constructor or by setSocket; close and both stream getters dereference it, so it
	 * must be set first.
	 */
	Socket socket = null;
	
	/**
	 * Contructor.
	 */
	public TcpIpSocket() {		
	}

	/**
	 * Constructor
	 * @param socket The ||Socket|| to set.
	 */
	public TcpIpSocket(Socket socket) {
		this.socket = socket;
	}

	/**
	 * @return Returns the socket.
	 */
	public Socket getSocket() {
		return socket;
	}
	/**
	 * @param socket The socket to set.
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.ISocket#close()
	 */
	public void close() throws CommunicationException{
		try {
			// Closing the socket also closes the streams returned by getInputStream and
			// getOutputStream.
			socket.close();
		} catch (IOException e) {
			// The original IOException is kept as the cause.
			throw new CommunicationException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.ISocket#getInputStream()
	 */
	public InputStream getInputStream() throws CommunicationException {
		try {
			// Fails with an IOException, wrapped below, if the socket is closed or not connected.
			return socket.getInputStream();
		} catch (IOException e) {
			throw new CommunicationException(e);
		}
	}
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.ISocket#getOutputStream()
	 */
	public OutputStream getOutputStream() throws CommunicationException {
		try {
			// The same failure rules apply as for getInputStream.
			return socket.getOutputStream();
		} catch (IOException e) {
			throw new CommunicationException(e);
		}
	}
}
