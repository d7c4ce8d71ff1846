package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.IReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of ReaderInterface responsible for reading arrays of bytes from the input stream of a pipe. A byte
 * array of the configured message size is read and returned.
 */
public class PipeReader implements IReader {
    static final Logger logger = LoggerFactory.getLogger(PipeReader.class);
    private int messageSize; // Message length

    public IReader newInstance() {
        try {
            return (IReader) this.clone();
        } catch (CloneNotSupportedException e) {
            logger.error("An exception has occurred.", e);
        }
        return null;
    }

    /**
	 * Read message 
	 * @param bufferProvider
	 * @return
	 * @throws CommunicationException
	 */
    public byte[] readMessage(IBufferProvider bufferProvider) throws CommunicationException {
    	byte[] result = null;
    	try {
    		result = bufferProvider.read(messageSize);
		} catch (CommunicationException e) {
			throw e;
		} catch (Exception e) {
			throw new CommunicationException(e);
		}
    	return result;
    }

	public int getMessageSize() {
		return messageSize;
	}

	public void setMessageSize(int messageSize) {
		this.messageSize = messageSize;
	}

}
