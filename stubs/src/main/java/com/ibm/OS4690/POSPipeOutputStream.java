package com.ibm.OS4690;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * the writing end of a 4690 pipe that its reader has created. The pipes are named pipes under a
 * folder, as described in {@link POSPipeInputStream}. Each write goes to the pipe in one piece.
 */
public class POSPipeOutputStream extends OutputStream {

	private final File file;

	private final FileChannel channel;

	/**
	 * Opens the local pipe "pi:NAME".
	 */
	public POSPipeOutputStream(String name) throws FlexosException, InvalidParameterException {
		this(POSPipeInputStream.localPipe(name));
	}

	/**
	 * Opens the remote pipe of the given letter on the given node.
	 */
	public POSPipeOutputStream(char letter, String node) throws FlexosException, InvalidParameterException {
		this(POSPipeInputStream.remotePipe(letter, node));
	}

	private POSPipeOutputStream(File file) throws FlexosException {
		this.file = file;
		if (!file.exists())
			throw new FlexosException("Pipe " + file + " does not exist", POSPipeInputStream.RC_NO_PIPE);
		try {
			// read-write, so the open doesn't wait for a reader
			channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE);
		} catch (IOException e) {
			throw new FlexosException("Cannot open pipe " + file + ": " + e.getMessage(), POSPipeInputStream.RC_NO_PIPE);
		}
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public synchronized void write(byte[] b, int off, int len) throws IOException {
		if (!file.exists())
			throw new FlexosException("Pipe " + file + " does not exist", POSPipeInputStream.RC_NO_PIPE);
		ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
		try {
			while (buffer.hasRemaining())
				channel.write(buffer);
		} catch (IOException e) {
			throw new FlexosException("Error writing pipe " + file + ": " + e, POSPipeInputStream.RC_IO_ERROR);
		}
	}

	public void close() throws FlexosException {
		try {
			channel.close();
		} catch (IOException e) {
			throw new FlexosException("Error closing pipe " + file + ": " + e.getMessage(), POSPipeInputStream.RC_IO_ERROR);
		}
	}
}
