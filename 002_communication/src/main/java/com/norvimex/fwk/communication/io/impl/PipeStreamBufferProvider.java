/*
 * Adapts an input and output stream pair to IBufferProvider. read blocks until exactly the
 * requested number of bytes has arrived. write sends a whole array and flushes it. IOExceptions
 * from either stream are wrapped in CommunicationException. initialize does nothing.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipeStreamBufferProvider implements IBufferProvider {
    static final Logger logger = LoggerFactory.getLogger(PipeStreamBufferProvider.class);

    private InputStream inputStream;

    private OutputStream outputStream;

    public PipeStreamBufferProvider(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    /**
     * A size of 0 returns an empty array without reading. A negative size fails when the array is
     * created.
     */
    public byte[] read(int _size) {
        try {
            byte responseByteArray[] = new byte[_size];
            int size = _size;
            int offset = 0;
            while (offset < size) {
                // A single read may return fewer bytes than asked, so the loop continues. For
                // example, 10 requested could arrive as 4 and then 6.
                int n = this.inputStream.read(responseByteArray, offset, size - offset);
                // -1 means the stream ended early. EOFException is an IOException, so the catch
                // below wraps it with the byte counts in the message.
                if (n < 0)
                    throw new EOFException("End of stream after " + offset + " of " + size + " bytes");
                offset += n;
            }

            // The array is appended with its default toString, and the String uses the platform
            // default charset.
            if (logger.isDebugEnabled())
                logger.debug(new StringBuffer().append("Size = ").append(size).append(" - ").append("Bytes leidos: ")
                        .append(responseByteArray).append(" - ").append("String: ").append(new String(responseByteArray))
                        .toString());

            return responseByteArray;
        } catch (IOException e) {
            throw new CommunicationException("Exception while reading stream: ", e);
        }
    }

    public int write(byte[] aiByte) {
        try {
            this.outputStream.write(aiByte);
            // Flushing pushes buffered bytes to the pipe before returning.
            this.outputStream.flush();
            return aiByte.length;
        } catch (IOException e) {
            throw new CommunicationException("Error writing to pipe", e);
        }
    }

	public void initialize() {
	}
}
