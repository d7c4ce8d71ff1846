package com.norvimex.fwk.persistence;

import com.norvimex.fwk.core.ComponentException;

/**
 * This class is an exception to be used to encapsulate any exceptional case that would be found in the processing
 * of the persistence layer.  <PRE>
 * Business Desc:
 * To encapsulate all the details related with processing the persistence layer.
 * </PRE>
 */
public class PersistenceException extends ComponentException {

    /** {@code long} - Serial Version ID. */
    private static final long serialVersionUID = -6667214703743684526L;

    /**
     * Creates a new exception with a <code>null</code> detail message.
     */
    public PersistenceException() {
        // Every constructor only delegates to ComponentException, so message and cause handling is
        // whatever that class does.
        super();
    }


    /**
     * Creates an exception with the given string as shortDesc.
     * @param _string String which represents the short description for the current exception.
     */
    public PersistenceException(String _string) {
        super(_string);
    }


    /**
     * Creates an exception caused by the given exception which short
     * description would be stored.
     * @param _throwable Throwable which represents the cause of the current exception.
     */
    public PersistenceException(Throwable _throwable) {
        // Use this form to wrap a lower-level failure with no extra text; the cause is passed on
        // as given.
        super(_throwable);
    }


    /**
     * Creates an exception with the given string as shortDesc and
     * causedBy the given throwable.
     * @param _message String which represents the message property of the exception.
     * @param _cause Throwable which represents the cause of the current exception.
     */
    public PersistenceException(String _message, Throwable _cause) {
        // Use this form to add context, so the message and the original cause are both passed on.
        super(_message, _cause);
    }
}
