package com.norvimex.fwk.security.exception;

import com.norvimex.fwk.security.SecurityException;

/**
 * Subclass of SecurityException, so handlers catching SecurityException also receive it.
 */
public class GroupAlreadyExistsException extends SecurityException {

    private static final long serialVersionUID = -4343522714281359750L;

    /**
     * Leaves both the description and the cause unset.
     */
    public GroupAlreadyExistsException() {
    }

    /**
     * Constructor to use when the underlying has an error description.
     */
    public GroupAlreadyExistsException(String description) {
        super(description);
    }

    /**
     * Constructor to use when the underlying exception has no error description.
     */
    public GroupAlreadyExistsException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor to use when you want to add an error description to an underlying exception.
     */
    public GroupAlreadyExistsException(String description, Throwable cause) {
        super(description, cause);
    }
}
