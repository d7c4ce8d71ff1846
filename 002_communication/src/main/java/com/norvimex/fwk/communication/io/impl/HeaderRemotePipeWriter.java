/*
 * Sends an outgoing message by handing its bytes unchanged to the buffer provider, adding no size
 * header or other framing around them.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.IWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderRemotePipeWriter implements IWriter {
    static final Logger logger = LoggerFactory.getLogger(HeaderRemotePipeWriter.class);

    public void writeMessage(byte[] aiByte, IBufferProvider bufferProvider) throws CommunicationException {
        // The byte count returned by write is ignored here.
        bufferProvider.write(aiByte);
    }
}
