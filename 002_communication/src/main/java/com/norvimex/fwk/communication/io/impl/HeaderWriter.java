package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.IWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WriterImpl that inserts the message size at the beginning of the message
 */
public class HeaderWriter implements IWriter {
    static final Logger logger = LoggerFactory.getLogger(HeaderWriter.class);

    public void writeMessage(byte[] aiByte, IBufferProvider bufferProvider) throws CommunicationException {
        int iLength = aiByte.length;
        byte[] newAiByte = new byte[iLength + 6];
        if (logger.isDebugEnabled())
            logger.debug(new StringBuffer().append("Message size (to send): ").append(iLength).toString());
        createHeader(newAiByte, iLength);
        System.arraycopy(aiByte, 0, newAiByte, 6, aiByte.length);
        bufferProvider.write(newAiByte);
    }

    /*
         * Creates ti_facade header for argument aiTransation byte array of aiLength argument size. This header is an integer
         * in low-high format.
         */

    protected void createHeader(byte[] aiTransaction, int iLength) {
        aiTransaction[0] = (byte) (iLength & 255);
        aiTransaction[1] = (byte) (iLength >> 8 & 255);
        aiTransaction[2] = (byte) (iLength >> 16 & 255);
        aiTransaction[3] = (byte) (iLength >> 24 & 255);
        // Esto es el tipo de mensaje
        aiTransaction[4] = 0;
        aiTransaction[5] = 0;
    }
}
