/*
 * Signals a duplicate city: CityDAO.create throws it when a stored city has the same code, name
 * and state, and update throws it when that stored city is a different one.
 */
package com.norvimex.fwk.retailmodel;

public class CodeAlreadyExistsException extends RetailmodelException {
	
    private static final long serialVersionUID = -5800763222331839891L;

	public CodeAlreadyExistsException() {
    }

    public CodeAlreadyExistsException(String message) {
        super(message);
    }

    public CodeAlreadyExistsException(Throwable throwable) {
        super(throwable);
    }

    public CodeAlreadyExistsException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
