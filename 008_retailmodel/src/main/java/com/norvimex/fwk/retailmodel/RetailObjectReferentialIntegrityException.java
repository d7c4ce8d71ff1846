/*
 * Signals that a city is still in use; it extends the persistence layer's
 * ReferentialIntegrityException instead of RetailmodelException, and CityDAO.delete throws it,
 * naming the city, when isAssigned reports the city as assigned.
 */
package com.norvimex.fwk.retailmodel;

import com.norvimex.fwk.persistence.exception.ReferentialIntegrityException;

public class RetailObjectReferentialIntegrityException extends
		ReferentialIntegrityException {

    private static final long serialVersionUID = 962240177295020308L;

	public RetailObjectReferentialIntegrityException() {
    }

    public RetailObjectReferentialIntegrityException(String message) {
        super(message);
    }

    public RetailObjectReferentialIntegrityException(Throwable throwable) {
        super(throwable);
    }

    public RetailObjectReferentialIntegrityException(String message,
                                                 Throwable throwable) {
        super(message, throwable);
    }

}
