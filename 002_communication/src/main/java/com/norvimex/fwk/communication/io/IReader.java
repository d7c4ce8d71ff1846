/*
 * Pulls one framed message out of a buffer provider; newInstance gives a separate reader.
 */
package com.norvimex.fwk.communication.io;

import com.norvimex.fwk.communication.CommunicationException;

public interface IReader extends Cloneable {
	public byte[] readMessage(IBufferProvider bufferProvider) throws CommunicationException;

	public IReader newInstance();
}
