/*
 * Describes a socket as an input stream, an output stream and close; stream access fails with
 * CommunicationException.
 */
package com.norvimex.fwk.communication.impl;

import com.norvimex.fwk.communication.CommunicationException;

import java.io.InputStream;
import java.io.OutputStream;

public interface ISocket {

	public InputStream getInputStream()throws CommunicationException;
	public OutputStream getOutputStream()throws CommunicationException;
	public void close()throws Exception;
	
	
}
