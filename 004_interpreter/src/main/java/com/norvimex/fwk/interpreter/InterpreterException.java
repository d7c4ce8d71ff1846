/*
 * Checked exception used by interpreters and managers for wrong input types, mismatched chains and
 * wrapped failures; each constructor passes its message and cause straight to Exception.
 */
package com.norvimex.fwk.interpreter;

public class InterpreterException extends Exception {

    private static final long serialVersionUID = -7958348912280235709L;

    public InterpreterException() {
        super();
    }

    public InterpreterException(String arg0) {
        super(arg0);
    }

    public InterpreterException(Throwable arg0) {
        super(arg0);
    }

    public InterpreterException(String arg0,
                                Throwable arg1) {
        super(arg0,
                arg1);
    }

}
