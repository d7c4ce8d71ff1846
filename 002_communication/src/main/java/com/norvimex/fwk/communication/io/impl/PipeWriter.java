/*
 * Sends an outgoing message by passing its bytes unchanged to the buffer provider, with no header
 * added, and ignores the returned count.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.IWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipeWriter implements IWriter {
    static final Logger logger = LoggerFactory.getLogger(PipeWriter.class);

    public void writeMessage(byte[] aiByte, IBufferProvider bufferProvider) throws CommunicationException {
        bufferProvider.write(aiByte);
    }
}
