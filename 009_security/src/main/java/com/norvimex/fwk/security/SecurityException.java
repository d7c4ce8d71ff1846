/*
 * Exception for the security layer; the DAOs in this package throw it alone or wrapped around a
 * caught PersistenceException, and every constructor passes straight to ComponentException.
 */
package com.norvimex.fwk.security;

import com.norvimex.fwk.core.ComponentException;

public class SecurityException extends ComponentException {

    private static final long serialVersionUID = 1146338352814479051L;

    public SecurityException() {
        super();
    }

    public SecurityException(String _string) {
        super(_string);
    }

    public SecurityException(Throwable _throwable) {
        super(_throwable);
    }

    public SecurityException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
