package com.norvimex.fwk.security.exception;

import com.norvimex.fwk.security.SecurityException;

/**
 * Subclass of SecurityException, so handlers catching SecurityException also receive it.
 */
public class GroupNotExistentException extends SecurityException {

    private static final long serialVersionUID = 2188968094610474357L;

    /**
     * Leaves both the description and the cause unset.
     */
    public GroupNotExistentException() {
    }

    /**
     * Constructor to use when the underlying has an error description.
     */
    public GroupNotExistentException(String description) {
        super(description);
    }

    /**
     * Constructor to use when the underlying exception has no error description.
     */
    public GroupNotExistentException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor to use when you want to add an error description to an underlying exception.
     */
    public GroupNotExistentException(String description, Throwable cause) {
        super(description, cause);
    }
}
