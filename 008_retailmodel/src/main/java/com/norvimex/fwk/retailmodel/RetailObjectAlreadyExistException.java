/*
 * A RetailmodelException subtype with the usual four constructors, each passing any message and
 * cause unchanged to RetailmodelException, so callers can catch it apart from its sibling
 * exceptions.
 */
package com.norvimex.fwk.retailmodel;

public class RetailObjectAlreadyExistException extends RetailmodelException{
	
    private static final long serialVersionUID = -3242403316440314093L;

	public RetailObjectAlreadyExistException() {
    }
    
    public RetailObjectAlreadyExistException(String message) {
        super(message);
    }
	
	public RetailObjectAlreadyExistException(Throwable throwable) {
        super(throwable);
    }

    public RetailObjectAlreadyExistException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
