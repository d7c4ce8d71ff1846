package com.ibm.OS4690;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * the reading end of a 4690 pipe, which creates the pipe.
 * <p>
 * Each pipe is a named pipe (FIFO, made with <code>mkfifo</code>) under
 * <code>&lt;root&gt;/pipes/</code>, where root is the folder named by the system property
 * <code>com.ibm.OS4690.root</code> (default <code>java.io.tmpdir/os4690</code>), so that another
 * process can be the peer: a local pipe "pi:NAME" is <code>pipes/pi/NAME</code>, and the remote
 * pipe of letter L on node N is <code>pipes/N/L</code>. This process is the node named by the
 * system property <code>com.ibm.OS4690.node</code> (default "node"). The pipe is removed when its
 * creator closes it.
 * <p>
 * A read blocks until the buffer is full, so a message read in pieces (a header, then a body)
 * arrives whole.
 */
public class POSPipeInputStream extends InputStream {

	/** Return code of a pipe that does not exist (low 16 bits 0x4010). */
	static final int RC_NO_PIPE = 0x80004010;

	/** Return code of any other I/O failure. */
	static final int RC_IO_ERROR = 0x80000000;

	private final File file;

	private final FileChannel channel;

	/**
	 * Creates the local pipe "pi:NAME".
	 *
	 * @param name the pipe name, "pi:" then 1 to 8 characters
	 * @param size the pipe size in bytes (not enforced by this stand-in)
	 */
	public POSPipeInputStream(String name, int size) throws FlexosException, InvalidParameterException {
		this(localPipe(name), size);
	}

	/**
	 * Creates the remote pipe of the given letter on this node.
	 *
	 * @param size the pipe size in bytes (not enforced by this stand-in)
	 * @param letter the pipe letter, A to Z
	 */
	public POSPipeInputStream(int size, char letter) throws FlexosException, InvalidParameterException {
		this(remotePipe(letter, System.getProperty("com.ibm.OS4690.node", "node")), size);
	}

	private POSPipeInputStream(File file, int size) throws FlexosException, InvalidParameterException {
		if (size < 0)
			throw new InvalidParameterException("Invalid pipe size: " + size);
		this.file = file;
		try {
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				Process mkfifo = new ProcessBuilder("mkfifo", file.getPath()).redirectErrorStream(true).start();
				if (mkfifo.waitFor() != 0)
					throw new FlexosException("Cannot create pipe " + file, RC_IO_ERROR);
			}
			// read-write, so reads wait for data instead of ending when the writers close
			channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE);
		} catch (IOException e) {
			throw new FlexosException("Cannot create pipe " + file + ": " + e.getMessage(), RC_IO_ERROR);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new FlexosException("Interrupted creating pipe " + file, RC_IO_ERROR);
		}
	}

	/**
	 * @return the file of the local pipe "pi:NAME"
	 */
	static File localPipe(String name) throws InvalidParameterException {
		if (name == null || !name.toLowerCase().startsWith("pi:") || name.length() < 4 || name.length() > 11
				|| name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
			throw new InvalidParameterException("Invalid pipe name: " + name);
		return new File(pipesFolder(), "pi/" + name.substring(3));
	}

	/**
	 * @return the file of the remote pipe of the letter on the node
	 */
	static File remotePipe(char letter, String node) throws InvalidParameterException {
		if (letter < 'A' || letter > 'Z')
			throw new InvalidParameterException("Invalid pipe letter: " + letter);
		if (node == null || node.length() == 0 || node.indexOf('/') >= 0 || node.indexOf('\\') >= 0 || node.equals("pi"))
			throw new InvalidParameterException("Invalid node: " + node);
		return new File(pipesFolder(), node + "/" + letter);
	}

	private static File pipesFolder() {
		return new File(File4690.root(), "pipes");
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		read(b, 0, 1);
		return b[0] & 0xFF;
	}

	/**
	 * Blocks until <code>len</code> bytes have arrived.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
		try {
			while (buffer.hasRemaining())
				channel.read(buffer);
		} catch (IOException e) {
			throw new FlexosException("Error reading pipe " + file + ": " + e, RC_IO_ERROR);
		}
		return len;
	}

	/**
	 * Closes and removes the pipe; a read blocked on it fails.
	 */
	public void close() throws FlexosException {
		try {
			channel.close();
		} catch (IOException e) {
			throw new FlexosException("Error closing pipe " + file + ": " + e.getMessage(), RC_IO_ERROR);
		} finally {
			file.delete();
		}
	}
}
