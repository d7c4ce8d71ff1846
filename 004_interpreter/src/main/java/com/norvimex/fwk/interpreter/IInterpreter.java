/*
 * Contract for one conversion step: transform plus declared input and output classes.
 */
package com.norvimex.fwk.interpreter;

public interface IInterpreter {        
    public Object transform(Object inputObject) throws InterpreterException;    
    public Class getInputType();
    public Class getOutputType();
}
