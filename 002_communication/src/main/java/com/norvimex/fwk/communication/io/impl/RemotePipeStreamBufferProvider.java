/*
 * Adapts an input and output stream pair to IBufferProvider. read collects the requested byte
 * count through reads of at most pipeSize bytes each. write sends a whole array and flushes it.
 * calculateSequence gives how many pipeSize chunks a message needs. initialize does nothing.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemotePipeStreamBufferProvider implements IBufferProvider {
    static final Logger logger = LoggerFactory.getLogger(RemotePipeStreamBufferProvider.class);

    private InputStream inputStream;

    private OutputStream outputStream;

    /**
     * Upper bound on the bytes requested by each read call.
     */
    private int pipeSize;

    public RemotePipeStreamBufferProvider(InputStream inputStream, OutputStream outputStream, int pipeSize) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.pipeSize = pipeSize;
    }

    public byte[] read(int size) {
        int iToRead;
        byte _aiByte[];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] result;
        int sequence = this.calculateSequence(size, this.pipeSize);

        while (size > 0) {
            _aiByte = new byte[this.pipeSize];
            int iRead = 0;
            // For example, size 2500 with pipeSize 1024 asks for 1024, then 1024, then 452, or for
            // more steps if the stream returns less.
            if (this.pipeSize < size)
                iToRead = this.pipeSize;
            else
                iToRead = size;
            try {
                int n = this.inputStream.read(_aiByte, iRead, iToRead);
                // End of stream before all bytes arrive is reported as a CommunicationException
                // wrapping an EOFException.
                if (n < 0)
                    throw new CommunicationException("Exception while reading pipe: ", new EOFException());
                iRead = iRead + n;
                // Only the bytes actually returned are appended, because iRead starts at 0 each
                // pass.
                outputStream.write(_aiByte, 0, iRead);

                // size counts down the bytes still missing and ends the loop at 0.
                size = size - iRead;
            } catch (IOException e) {
                throw new CommunicationException("Exception while reading pipe: ", e);
            }
        }
        result = outputStream.toByteArray();

        return result;
    }

    /**
     * @param messageSize
     * @param messagePipeSize
     * @return cantidad de paquetes necesarios para mandar un mensaje segun el tamano del pipe
     */
    public int calculateSequence(int messageSize, int messagePipeSize) {
        // A zero-length message needs no chunks and returns before any division.
        if (messageSize == 0)
            return 0;

        if (messagePipeSize < 0)
            throw new IllegalArgumentException();
        // Rounds the quotient up. For example, 2500/1024 gives count 2 with remainder fraction
        // 0.44, so the result is 3, while 2048/1024 gives exactly 2.
        double rest = (double) messageSize / messagePipeSize;
        int count = messageSize / messagePipeSize;

        rest = rest - count;
        if (rest > 0)
            count = count + 1;

        return count;
    }

    public int write(byte[] aiByte) {
        try {
            this.outputStream.write(aiByte);
            // Flushing pushes buffered bytes out before returning.
            this.outputStream.flush();
            return aiByte.length;
        } catch (IOException e) {
            throw new CommunicationException("Error writing to socket", e);
        }
    }

	public void initialize() {
	}

}
