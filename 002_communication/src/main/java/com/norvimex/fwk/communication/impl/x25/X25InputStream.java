/*
 * Turns blocks received from an X25 circuit into a byte stream: addByte writes each block,
 * length-prefixed, into a pipe, and the read methods take bytes from its other end. Only the
 * single-byte read checks the socket's connection; the bulk read and available go straight to the
 * pipe. As with java.io piped streams, a write blocks once the pipe buffer is full and a read
 * blocks until data arrives, so the side calling addByte and the reading side belong on different
 * threads.
 */
package com.norvimex.fwk.communication.impl.x25;

import com.norvimex.fwk.communication.CommunicationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class X25InputStream extends InputStream {

 	X25Socket x25Socket= null;

	PipedInputStream pipedInputStream= null;
	PipedOutputStream pipedOutputStream= null;

    ByteArrayOutputStream byteArrayOutputStream = null;


	X25InputStream(X25Socket x25Socket)  throws CommunicationException {
		super();

		this.x25Socket= x25Socket;

		try {
			pipedOutputStream= new PipedOutputStream();
			pipedInputStream= new PipedInputStream(pipedOutputStream);
		} catch (IOException ioe) {
			throw new CommunicationException("An exception has occurred",ioe);
		}
	}

	/**
	 * Fails once the socket is disconnected, even if bytes remain unread in the pipe.
	 */
	public int read() throws IOException {
		if (!x25Socket.isConnected()) {
			throw new IOException("Socket disconnected");
		}

		return pipedInputStream.read();
	}


	/**
	 * Each block is preceded by a two-byte big-endian length taken from iRead, e.g. 300
	 * gives 0x01 0x2C. Sizes above 65535 keep only their low 16 bits.
	 */
	public void addByte(byte[] aiByte, int iRead) throws IOException {
		byte[] aiLength= new byte[2];
	    aiLength[0]= (byte)((iRead>>8) & 0x00FF);
        aiLength[1]= (byte)(iRead & 0x00FF);

		pipedOutputStream.write(aiLength, 0, aiLength.length);
        // Writes exactly iRead bytes from the start of aiByte, so the array must hold at least
        // that many.
        pipedOutputStream.write(aiByte, 0, iRead);
	}

	public int read(byte[] aiByte, int _iOffset, int iLength) throws IOException
	{
		return pipedInputStream.read(aiByte, _iOffset, iLength);
	}

	public int available() throws IOException {
		return pipedInputStream.available();
	}

	/**
	 * Closes both pipe ends; later reads and addByte calls throw IOException.
	 */
	public void close() throws IOException {
		super.close();

		pipedInputStream.close();
		pipedOutputStream.close();
	}

    public ByteArrayOutputStream getByteArrayOutputStream() {
        return byteArrayOutputStream;
    }

    public void setByteArrayOutputStream(ByteArrayOutputStream byteArrayOutputStream) {
        this.byteArrayOutputStream = byteArrayOutputStream;
    }

    public PipedInputStream getPipedInputStream() {
        return pipedInputStream;
    }

    public void setPipedInputStream(PipedInputStream pipedInputStream) {
        this.pipedInputStream = pipedInputStream;
    }

    public PipedOutputStream getPipedOutputStream() {
        return pipedOutputStream;
    }

    public void setPipedOutputStream(PipedOutputStream pipedOutputStream) {
        this.pipedOutputStream = pipedOutputStream;
    }
}
