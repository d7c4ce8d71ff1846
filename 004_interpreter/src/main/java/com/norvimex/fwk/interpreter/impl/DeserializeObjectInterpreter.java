/*
 * Rebuilds a Java object from a byte array as one interpreter step by handing the bytes to
 * ObjectUtils. The input must be a byte[], and the declared output class is Serializable. Any
 * exception raised during the cast or deserialization comes back as an InterpreterException
 * carrying the same message and cause.
 */
package com.norvimex.fwk.interpreter.impl;

import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.util.object.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeserializeObjectInterpreter implements IInterpreter {

    final static Logger logger = LoggerFactory.getLogger( DeserializeObjectInterpreter.class );    
    
    public DeserializeObjectInterpreter() {
        super();        
    }
    
    public Object transform(Object inputObject) throws InterpreterException {

        /* Verificar el tipo de Objecto de entrada */
        if ( !inputObject.getClass().isAssignableFrom(this.getInputType()) ) {
            
            // Thrown for input that is not a byte[]; a null input instead fails earlier on
            // getClass.
            throw new InterpreterException("Input Type Error!");
        
        }
        
        try {
            
            byte[] _inputObject = (byte[])inputObject;
            
            if ( logger.isDebugEnabled() ) {   
                
                logger.debug(this.getClass().getName() + ".transform()");
                
            }
                                    
            // Any exception from ObjectUtils, checked or runtime, is caught below and wrapped with
            // its own message.
            return ObjectUtils.deserializeObject( _inputObject );
            
        } catch ( Exception _exception) {

            throw new InterpreterException( _exception.getMessage(), _exception);
            
        }
        
    }
    
    static Class class$ (String string) {
        
        try {return Class.forName(string); } 
        
        catch (ClassNotFoundException x) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x); }
        
    }

    public Class getInputType () {
        
        return class$("[B");
        
    }
    
    public Class getOutputType() {
        
        // Declared as Serializable so a chain check matches SerializeObjectInterpreter's input
        // class exactly.
        return class$("java.io.Serializable"); 
        
    }
    
}
