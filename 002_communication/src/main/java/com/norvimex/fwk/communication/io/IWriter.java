/*
 * Frames one message and sends it through a buffer provider.
 */
package com.norvimex.fwk.communication.io;

import com.norvimex.fwk.communication.CommunicationException;

public interface IWriter {
	public void writeMessage(byte[] message, IBufferProvider bufferProvider) throws CommunicationException;	
}
