/*
 * Reads fixed-size blocks from a SocketChannel and can resume after a partial read. A short read
 * returns null. The next calls first replay the blocks already completed for the same message, and
 * then keep filling the pending buffer. Writes send the whole array in one channel write and fail
 * if any bytes are left over.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.EndOfStreamException;
import com.norvimex.fwk.communication.io.IBufferProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelBufferProvider implements IBufferProvider {
	static final Logger logger = LoggerFactory.getLogger(ChannelBufferProvider.class);

	private SocketChannel socketChannel = null;
	
	private ByteBuffer readByteBuffer = null;
	private ByteBuffer writeByteBuffer = null;
	
	/**
	 * These three fields carry a partial message across calls, so one instance must serve only one
	 * connection and one reader at a time.
	 */
	private List buffersReaded = new ArrayList();
	private int bytesReaded = 0;
	/**
	 * A value of -1 means no read is pending. A value from 0 up is the index of the next stored
	 * block to replay before reading resumes.
	 */
	private int buffersDelivered = -1;
	
	public ChannelBufferProvider() {
		
	}
	
	public ChannelBufferProvider(SocketChannel socketChannel, int bufferSize) {
	    this.socketChannel = socketChannel;
	}
	
	public void initialize() {
	}

	public byte[] read(int size) {
		try {
			// For example, a 6-byte header is complete but the body gives 12 of 20 bytes. The next
			// read(6) returns the stored header, and read(20) then continues the same buffer.
			if (buffersDelivered > -1 && buffersDelivered < buffersReaded.size()) {
				return (byte[]) buffersReaded.get(buffersDelivered++);
			}
			
			// The buffer is allocated only on a fresh read, so bytes already received into it
			// survive a resume.
			if (buffersDelivered == -1) {
				readByteBuffer = ByteBuffer.allocate(size);
			}
			int readed = socketChannel.read(readByteBuffer);
			if (readed == -1) {
				throw new EndOfStreamException();
			}
			
			// Adds the bytes from earlier partial reads, so 12 earlier bytes plus 8 new ones reach
			// size 20.
			if (buffersDelivered == buffersReaded.size()) {
				readed += bytesReaded;
			}
			
			if (readed == size) {
				readByteBuffer.flip();
				byte[] res = new byte[size];
				readByteBuffer.get(res);
				
				buffersReaded.add(res);
				
				buffersDelivered = -1;

				return res;
			}
			else if (readed == -1) {
				throw new EndOfStreamException();
			}
			else {
				// Records progress and switches to replay mode, and the null tells the caller that
				// the message is not complete yet.
				bytesReaded = readed;				
				buffersDelivered = 0;
				return null;				
			}
		} catch (IOException e) {
			throw new CommunicationException("Error reading from socket channel", e);
		}
	}

	/**
	 * Makes one write call with no retry, so a channel that accepts only part of the data raises
	 * CommunicationException.
	 */
	public int write(byte[] data) throws CommunicationException {
		try {
			writeByteBuffer = ByteBuffer.allocate(data.length);
			writeByteBuffer.put(data);
			writeByteBuffer.flip();
			int bytesWritten = socketChannel.write(writeByteBuffer);
			if (bytesWritten != data.length) {
				throw new CommunicationException("Output message couldn't be completly written");
			}
			return bytesWritten;
		} catch (IOException e) {
			throw new CommunicationException(e);
		}
	}
}
