/*
 * Signals a missing city: CityDAO.update throws it when no stored city has the id, and delete
 * throws it when given null or an id with no stored city.
 */
package com.norvimex.fwk.retailmodel;

public class RetailObjectNotExistentException extends RetailmodelException {
	
    private static final long serialVersionUID = -4193523867048989519L;

	public RetailObjectNotExistentException() {
    }

    public RetailObjectNotExistentException(String message) {
        super(message);
    }

    public RetailObjectNotExistentException(Throwable throwable) {
        super(throwable);
    }

    public RetailObjectNotExistentException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
