/*
 * Signals a missing category: CategoryDAO.update throws it when no stored category has the id, and
 * delete throws it when given null or an unmatched name.
 */
package com.norvimex.fwk.retailmodel;

public class CategoryNotExistentException extends RetailmodelException {
	
    private static final long serialVersionUID = -8912873483136475738L;

	public CategoryNotExistentException() {
    }

    public CategoryNotExistentException(String message) {
        super(message);
    }

    public CategoryNotExistentException(Throwable throwable) {
        super(throwable);
    }

    public CategoryNotExistentException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
