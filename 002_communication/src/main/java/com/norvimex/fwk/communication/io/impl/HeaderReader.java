/*
 * Reads a length-prefixed message. It reads headerSize bytes, decodes the length from the first
 * four, checks it, and reads that many bytes. A null from the provider at either step is passed
 * back as null so the caller can retry, and failures other than CommunicationException are wrapped
 * in one.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.IReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * com.norvimex.fwk.communication.io.impl.HeaderReader Lectura de mensajes con
 * header de 4 bytes int a la espera del tamaño del mensaje.
 */

public class HeaderReader implements IReader {
	static final Logger logger = LoggerFactory.getLogger(HeaderReader.class);

	/**
	 * Only the first four header bytes are decoded, and the rest are read and ignored, so this
	 * value must be at least 4.
	 */
	private int headerSize = 6;

	private int maxMessageSize = Integer.MAX_VALUE;

	public IReader newInstance() {
		try {
			return (IReader) clone();
		} catch (CloneNotSupportedException e) {
			logger.error("An exception has occurred.", e);
			return null;
		}
	}

	/**
	 * Decodes a little-endian int, for example 0x10, 0, 0, 0 gives 16. A last byte of 0x80 or more
	 * gives a negative length, which readMessage rejects.
	 */
	protected int readHeader(byte[] header) {
		return (header[0] & 0xFF) + ((header[1] & 0XFF) << 8)
				+ ((header[2] & 0XFF) << 16) + ((header[3] & 0XFF) << 24);
	}

	public byte[] readMessage(IBufferProvider bufferProvider)
			throws CommunicationException {
		try {
			byte header[] = bufferProvider.read(headerSize);

			// A null header means the provider has not yet received the whole header.
			if (header == null) {
				return null;
			}
			
			int messageLength = readHeader(header);

			if (logger.isDebugEnabled()) {
				logger.debug("Message size readed: " + messageLength);
			}

			if (messageLength < 0) {
				throw new CommunicationException(
						"Message size readed is negative (" + messageLength + ")");
			}

			if (messageLength > maxMessageSize) {
				throw new CommunicationException(
						"Message size readed is above limit (" + messageLength
								+ '>' + maxMessageSize + ")");
			}

			byte[] message = bufferProvider.read(messageLength);

			if (message == null) {
				logger
						.debug("Message is not complete. Will try again on client write.");
				return null;
			}

			logger.debug("Message complete.");

			return message;

		} catch (CommunicationException ce) {
			throw ce;
		} catch (Exception e) {
			throw new CommunicationException(e);
		}
	}

	/**
	 * @return Returns the headerSize.
	 */
	public int getHeaderSize() {
		return headerSize;
	}

	/**
	 * @param headerSize
	 *            The headerSize to set.
	 */
	public void setHeaderSize(int headerSize) {
		this.headerSize = headerSize;
	}

	/**
	 * @return Returns the maxMessageSize.
	 */
	public int getMaxMessageSize() {
		return maxMessageSize;
	}

	/**
	 * @param maxMessageSize
	 *            The maxMessageSize to set.
	 */
	public void setMaxMessageSize(int maxMessageSize) {
		this.maxMessageSize = maxMessageSize;
	}
}
