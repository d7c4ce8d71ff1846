/*
 * Signals an invalid max-rows value as a ComponentException, with constructors that pass an
 * optional message and cause straight to the superclass.
 */
package com.norvimex.fwk.management;

import com.norvimex.fwk.core.ComponentException;

/**
* Exception thrown when max rows is invalid
*/
public class InvalidMaxRowsException extends ComponentException {
	
    /**
     * Serialization Id
     */
	private static final long serialVersionUID = 1L;

    /**
     * Builds the exception with neither message nor cause passed to the superclass.
     */
    public InvalidMaxRowsException() {
    }

    public InvalidMaxRowsException(String _string) {
        super(_string);
    }

    public InvalidMaxRowsException(Throwable _throwable) {
        super(_throwable);
    }

    public InvalidMaxRowsException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
