/*
 * Signals that a category name is already taken: CategoryDAO.create and update throw it when
 * another stored category has the same name, ignoring case.
 */
package com.norvimex.fwk.retailmodel;

public class CategoryAlreadyExistException extends RetailmodelException {
	
    private static final long serialVersionUID = 7176848441541605379L;

	public CategoryAlreadyExistException() {
    }

    public CategoryAlreadyExistException(String message) {
        super(message);
    }

    public CategoryAlreadyExistException(Throwable throwable) {
        super(throwable);
    }

    public CategoryAlreadyExistException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
