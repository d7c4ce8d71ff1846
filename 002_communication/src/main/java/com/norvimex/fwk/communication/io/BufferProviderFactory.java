/*
 * Defines the factories that wrap a stream pair, optionally with its socket, in an IBufferProvider
 * for readers and writers.
 */
package com.norvimex.fwk.communication.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class BufferProviderFactory {
	public abstract IBufferProvider createBufferProvider(InputStream inputStream, OutputStream outputStream);
	
	public abstract IBufferProvider createBufferProvider(Socket socket, InputStream inputStream, OutputStream outputStream);
}
