/*
 * Creates a StreamBufferProvider for each stream pair, with or without a socket, and passes the
 * configured buffer size to it, which is 4096 bytes unless changed.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.io.BufferProviderFactory;
import com.norvimex.fwk.communication.io.IBufferProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class DefaultStreamBufferProviderFactory extends BufferProviderFactory {
	/**
	 * Only providers created after setBufferSize use the new value.
	 */
	private int bufferSize = 4096;
	
	public IBufferProvider createBufferProvider(InputStream inputStream,
										        OutputStream outputStream) {
		return new StreamBufferProvider(inputStream, outputStream, bufferSize);
	}

	public IBufferProvider createBufferProvider(Socket socket,
			                                    InputStream inputStream,
			                                    OutputStream outputStream) {
		return new StreamBufferProvider(socket, inputStream, outputStream, bufferSize);
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
}
