/*
 * Turns a DOM Document into bytes through XmlUtilities as one interpreter step, in the opposite
 * direction from DeserializeXMLInterpreter. The input is checked against Document, serialized and,
 * at debug level, logged as text. Any failure is logged and rethrown as InterpreterException with
 * a fixed message.
 */
package com.norvimex.fwk.interpreter.impl;

import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.util.xml.XmlUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class SerializeXMLInterpreter implements IInterpreter {

    final static Logger logger = LoggerFactory.getLogger( SerializeXMLInterpreter.class );    
        
    public SerializeXMLInterpreter() {
        super();
    }
        
    public Object transform(Object inputObject) throws InterpreterException {
        
        Class objectClass = inputObject.getClass();
        
        Class interpreterExpectedClass = getInputType();
        
        // Document is an interface, so any DOM implementation's document class passes; a null
        // input throws on getClass.
        if (! interpreterExpectedClass.isAssignableFrom( objectClass )) {
            
            throw new InterpreterException("Input Type Error!");
            
        }
        
        try {
                        
            // This line is logged at info level on every call, not only when debug logging is on.
            logger.info(this.getClass().getName() + ".transform()");
            
            Document _doc = (Document) inputObject;
            
            byte[] _aiMessageByte = XmlUtilities.serializeDocumentAsByteArray(_doc);
            
            if ( logger.isDebugEnabled() ) {
                
                // Decoding with the platform default charset is done only for the log text; the
                // returned bytes are the ones XmlUtilities produced.
                logger.debug("Request Message: " + new String(_aiMessageByte));
                
            }
            
            return _aiMessageByte;
            
        } catch (Exception _exception) {
            
            String errorMessage = "An exception has ocurred";
            
            logger.error( errorMessage, _exception );
            
            throw new InterpreterException( errorMessage, _exception);
            
        }
        
    }
    
    static Class class$(String string) {
      try {return Class.forName( string ); }
      
      catch (ClassNotFoundException x) {throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( x );}
    }
    
    public Class getInputType() {
        return class$("org.w3c.dom.Document");
    }
   
    public Class getOutputType() {
        return class$("[B");
    }
    
}
