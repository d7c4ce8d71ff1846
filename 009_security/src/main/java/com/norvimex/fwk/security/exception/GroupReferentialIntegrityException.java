package com.norvimex.fwk.security.exception;

import com.norvimex.fwk.security.SecurityException;

/**
 * Subclass of SecurityException, so handlers catching SecurityException also receive this one too.
 */
public class GroupReferentialIntegrityException extends SecurityException {

    private static final long serialVersionUID = -1310225589230837107L;

    /**
     * Leaves both the description and the cause unset.
     */
    public GroupReferentialIntegrityException() {
    }

    /**
     * Constructor to use when the underlying has an error description.
     */
    public GroupReferentialIntegrityException(String description) {
        super(description);
    }

    /**
     * Constructor to use when the underlying exception has no error description.
     */
    public GroupReferentialIntegrityException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor to use when you want to add an error description to an underlying exception.
     */
    public GroupReferentialIntegrityException(String description, Throwable cause) {
        super(description, cause);
    }
}
