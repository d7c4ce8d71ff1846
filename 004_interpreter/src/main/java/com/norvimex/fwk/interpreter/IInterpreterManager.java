/*
 * Contract for a manager that holds interpreters, validates their chain, and runs transformation.
 */
package com.norvimex.fwk.interpreter;

import java.util.List;

public interface IInterpreterManager {
    
    public void initialize() throws InterpreterException;
    public void setInterpreters(List interpreters);
    public Object transform(Object object) throws InterpreterException;
    
}
