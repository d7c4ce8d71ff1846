package com.norvimex.fwk.communication;

/**
 * Exception that has information to sends back a response meaning that the operation won't be 
 * accepted for reasons such as authentication, security, etc.
 */
public class RequestNotAcceptedException extends CommunicationException {
    private static final long serialVersionUID = -2324167335048842359L;
    
	public RequestNotAcceptedException(String _message, Object _response, boolean _closeConnection) {
		// The inherited detail message stays null. getMessage() below returns the stored field
		// instead, so toString() and getLocalizedMessage() also show _message.
		super();
		this.message = _message;
		this.response = _response;
		this.closeConnection = _closeConnection;
	}
	
	/**
	 * Gets the message associated to the exception.
	 * 
     * @return Message <code>String</code>
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Gets the response.
     * @return Response object
	 */
	public Object getResponse() {
		return response;
	}
	
    /**
     * Gets the flag indicating to close the connection or not.
     * 
     * @return Flag indicating wheter to close the connection <code>boolean</code>
     */
	public boolean getCloseConnection() {
		return closeConnection;
	}
	
    private String message;
	private Object response;
	private boolean closeConnection;
}
