/*
 * Base for managers: it holds a name, the interpreter list that subclasses read, and a message
 * string, leaving initialize, setInterpreters and transform to subclasses.
 */
package com.norvimex.fwk.interpreter.impl;

import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.InterpreterException;

import java.util.List;

public abstract class AbstractInterpreterManager implements IInterpreterManager {
    
    protected String name = null;

    /**
     * Null until a subclass's setInterpreters stores the list; initialize and transform read it.
     */
    protected List interpreterList = null;

    protected String messageString = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public abstract Object transform(Object inputObject) throws InterpreterException;
}
