/*
 * Parses a byte-array message into a DOM Document as one interpreter step. initialize builds a
 * DocumentBuilderFactory with external entities and external DTD loading switched off and keeps
 * one DocumentBuilder, which every later transform call reuses. Because of that, transform needs
 * initialize to have run first. initialize is not part of IInterpreter, and
 * SimpleInterpreterManager.initialize only checks types without calling it. Parse and other
 * failures are raised as InterpreterException.
 */
package com.norvimex.fwk.interpreter.impl;

import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.util.xml.XmlUtilities;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class DeserializeXMLInterpreter implements IInterpreter {
    
    /**
     * Both fields are null until initialize runs; the factory is read only inside initialize to
     * configure and build documentBuilder.
     */
    DocumentBuilderFactory documentBuilderFactory = null;
    DocumentBuilder documentBuilder = null;
    
    final static Logger logger = LoggerFactory.getLogger( DeserializeXMLInterpreter.class );    
    
    public DeserializeXMLInterpreter() {
        super();
    }
    
    public void initialize() throws InterpreterException {
        
        this.documentBuilderFactory = DocumentBuilderFactory.newInstance();
        
        try {
            
            // Do not resolve external entities or DTDs from incoming messages
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Entity references stay in the tree as reference nodes instead of being replaced by
            // their text.
            documentBuilderFactory.setExpandEntityReferences(false);
            
            this.documentBuilder = documentBuilderFactory.newDocumentBuilder();
            
        } catch (Exception _execption) {
            
            // An unsupported feature name makes setFeature throw ParserConfigurationException,
            // which is wrapped here along with any error from builder creation.
            throw new InterpreterException( _execption );
        }
        
    }
    
    public Object transform(Object inputObject) throws InterpreterException {
        // Only a byte[] input passes; a null input fails on getClass before the try block.
        if ( !inputObject.getClass().isAssignableFrom(this.getInputType()) ) {
            
            throw new InterpreterException("Input Type Error!");
        
        }
        try {
            byte[] _inputObject = (byte[])inputObject;
            
            if ( logger.isDebugEnabled() ) {   
                
                logger.debug(this.getClass().getName() + ".transform()");
                
            }
                                    
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(_inputObject);
            
            System.out.println(new String(byteArrayInputStream.toString().getBytes()));
            
            // The shared builder reads the whole stream; malformed XML raises an exception that is
            // caught below and wrapped with its message.
            Document _document = this.documentBuilder.parse(byteArrayInputStream);
            
            if ( logger.isDebugEnabled() )  {
                
                // The document is serialized back to text only when debug logging is on, because
                // this takes a full pass over the tree.
                logger.debug("Response Message: " + XmlUtilities.serializeDocumentAsString( _document ));
                
            }
            
            return _document;
            
        } catch ( Exception _exception) {

            throw new InterpreterException( _exception.getMessage(), _exception);
            
        }
        
    }
    
    static Class class$ (String string) {
        try { return Class.forName(string); } catch (ClassNotFoundException x) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x); }
    }
    
    public Class getInputType() {
        return class$("[B");
    }
    
    public Class getOutputType() {
        // Matches SerializeXMLInterpreter's input class, so the two can sit next to each other in
        // a checked chain.
        return class$("org.w3c.dom.Document");
    }
    
}
