/*
 * Reads messages of a fixed size, messageSize bytes with a default of 8, with no header, and
 * returns whatever the provider gives, including null.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.IReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderRemotePipeReader implements IReader {
	static final Logger logger = LoggerFactory.getLogger(HeaderRemotePipeReader.class);
	
	private static int DEFAULT_MESSAGE_SIZE = 8;

	private int messageSize = DEFAULT_MESSAGE_SIZE;
	
	public IReader newInstance() {
		try {
			return (IReader)clone();
		} catch (CloneNotSupportedException e) {
			logger.error("An exception has occurred.", e);
			return null;
		}
	}

	/**
	 * Only failures other than CommunicationException are wrapped, and CommunicationException
	 * passes through unchanged.
	 */
	public byte[] readMessage(IBufferProvider bufferProvider) throws CommunicationException {
		try {
			byte[] message = bufferProvider.read(messageSize);
			return message;
		} catch (CommunicationException ce) {
			throw ce;
		} catch (Exception e) {
			throw new CommunicationException(e);
		}
	}

	/**
	 * @return Returns the messageSize.
	 */
	public int getMessageSize() {
		return messageSize;
	}
	/**
	 * @param messageSize The messageSize to set.
	 */
	public void setMessageSize(int messageSize) {
		this.messageSize = messageSize;
	}
}
