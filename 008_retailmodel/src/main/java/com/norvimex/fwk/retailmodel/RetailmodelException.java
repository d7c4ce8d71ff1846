/*
 * Common base for most exceptions here; it is unchecked, since the DAOs throw it from methods
 * without throws clauses, and it wraps persistence, reflection and unsupported-call failures.
 */
package com.norvimex.fwk.retailmodel;

import com.norvimex.fwk.core.ComponentException;

public class RetailmodelException extends ComponentException {
    private static final long serialVersionUID = 7863830760342266023L;

    public RetailmodelException() {
    }

    public RetailmodelException(String message) {
        super(message);
    }

    public RetailmodelException(Throwable throwable) {
        super(throwable);
    }

    public RetailmodelException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
