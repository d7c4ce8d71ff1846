package com.norvimex.fwk.security.exception;

import com.norvimex.fwk.security.SecurityException;

/**
 * Thrown by RoleDAO.createRole, and by updateRole when another role already uses the name.
 */
public class RoleAlreadyExistsException extends SecurityException {

    private static final long serialVersionUID = -6385217637711819802L;

    /**
     * Leaves both the description and the cause unset.
     */
    public RoleAlreadyExistsException() {
    }

    /**
     * Constructor to use when the underlying has an error description.
     */
    public RoleAlreadyExistsException(String description) {
        super(description);
    }

    /**
     * Constructor to use when the underlying exception has no error description.
     */
    public RoleAlreadyExistsException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor to use when you want to add an error description to an underlying exception.
     */
    public RoleAlreadyExistsException(String description, Throwable cause) {
        super(description, cause);
    }
}
