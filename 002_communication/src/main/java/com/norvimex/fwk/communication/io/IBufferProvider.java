/*
 * Supplies whole byte blocks of a requested size and writes whole messages.
 */
package com.norvimex.fwk.communication.io;

public interface IBufferProvider {
	public void initialize();
	
	public byte[] read(int bytesToRead);

	int write(byte[] message);
}
