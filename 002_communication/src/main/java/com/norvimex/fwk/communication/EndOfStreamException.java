package com.norvimex.fwk.communication;

/**
 * This exception is intended to indicate that when using the blocking
 * <code>read()</code> method of the I/O stream, an empty stream occurred 
 * meaning that the other side to the communication closed down.
 * 
 */
public class EndOfStreamException extends CommunicationException {
    /**
     * Keep this value unchanged so instances serialized by one build still deserialize in another.
     */
    private static final long serialVersionUID = -3746353265606899301L;
	
	public EndOfStreamException() {
		super();
	}
	
	public EndOfStreamException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public EndOfStreamException(String message) {
		super(message);
	}

	public EndOfStreamException(Throwable cause) {
		super(cause);
	}
}
