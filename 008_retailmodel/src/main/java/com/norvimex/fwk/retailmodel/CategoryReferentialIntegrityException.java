/*
 * Signals that a category is still referenced; it extends the persistence layer's
 * ReferentialIntegrityException rather than RetailmodelException, and CategoryDAO.delete throws it
 * while any retail object or category lists this category.
 */
package com.norvimex.fwk.retailmodel;

import com.norvimex.fwk.persistence.exception.ReferentialIntegrityException;

public class CategoryReferentialIntegrityException extends ReferentialIntegrityException {

    private static final long serialVersionUID = 8512587627041886667L;

	public CategoryReferentialIntegrityException() {
    }

    public CategoryReferentialIntegrityException(String message) {
        super(message);
    }

    public CategoryReferentialIntegrityException(Throwable throwable) {
        super(throwable);
    }

    public CategoryReferentialIntegrityException(String message,
                                                 Throwable throwable) {
        super(message, throwable);
    }
}
