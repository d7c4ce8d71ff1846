/*
 * Turns any Serializable object into a byte array as one interpreter step by handing it to
 * ObjectUtils. The input is checked against Serializable, cast and serialized. Any failure is
 * logged with its stack trace and rethrown as InterpreterException with a fixed message.
 */
package com.norvimex.fwk.interpreter.impl;

import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.util.object.ObjectUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerializeObjectInterpreter implements IInterpreter {

    final static Logger logger = LoggerFactory.getLogger( SerializeObjectInterpreter.class );    
    
    public SerializeObjectInterpreter() {
        super();
    }
        
    public Object transform(Object object) throws InterpreterException {

        Class objectClass = object.getClass();
        
        Class interpreterExpectedClass = getInputType();
        
        // Unlike the byte-array interpreters, this check asks whether the input's class is a
        // Serializable subtype: a String passes, while a plain new Object() is rejected. A null
        // input fails on getClass first.
        if ( !interpreterExpectedClass.isAssignableFrom( objectClass )) {
            
            throw new InterpreterException("Input Type Error!");
            
        }
        
        try {
            
            // This debug call has no isDebugEnabled guard, so the string concatenation runs on
            // every call.
            logger.debug(this.getClass().getName() + ".transform()");
                        
            // After the check above this cast always succeeds; the bytes come from ObjectUtils.
            return ObjectUtils.serializeObject( (Serializable) object );
            
        } catch (Exception _exception) {
            
            // The thrown exception carries only this fixed text, but the cause is logged with its
            // stack trace and attached.
            String errorMessage = "An exception has ocurred";
            
            logger.error( errorMessage, _exception );
            
            throw new InterpreterException( errorMessage, _exception);
            
        }
        
    }
    
    static Class class$ (String string) {
        
        try {return Class.forName(string); }
        
        catch (ClassNotFoundException x) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x); }
        
    }
    
    public Class getInputType() {
        
        return class$("java.io.Serializable");
        
    }
   
    public Class getOutputType() {
        
        return class$("[B");
        
    }
    
}
