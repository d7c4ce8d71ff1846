/*
 * Decrypts a byte-array message as one interpreter step, with the same flow as
 * CipherMessageInterpreter but calling decrypt instead of encrypt. The bytes become a String, a
 * DES object from the injected DESEncryptUtility decrypts it with the configured password and
 * algorithm, and the result returns as bytes. setDecipher, setPassword and setAlgorithm have to be
 * called before transform.
 */
package com.norvimex.fwk.interpreter.impl;

import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.util.encode.DES;
import com.norvimex.fwk.util.encode.DESEncryptUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecipherMessageInterpreter implements IInterpreter {

    final static Logger logger = LoggerFactory.getLogger( DecipherMessageInterpreter.class );    
    
    String algorithm = null;
    
    String password = null;
    
    DESEncryptUtility decipher = null;
    
    public DecipherMessageInterpreter() {
        super();
    }
    
    public Object transform(Object inputObject) throws InterpreterException {
        
        // Only a byte[] input passes here; a null input fails on getClass before this check can
        // reject it.
        if ( !inputObject.getClass().isAssignableFrom(this.getInputType()) ) {
            
            throw new InterpreterException("Input Type Error!");
        
        }
        
        // The DES object is fetched per call, so new password or algorithm values take effect on
        // the next message.
        DES _des = decipher.getEncrypter(password,algorithm);
        
        byte[] _aiByte = (byte[])inputObject;
        
        // Decoding here and encoding at getBytes both use the platform default charset.
        String textEncoded = new String(_aiByte);
        
        try {
            
            String textCipher = _des.decrypt( textEncoded );
            
            return textCipher.getBytes();
            
        } catch (Exception e) {
            
            // Any failure from decrypt is logged with its message and rethrown with the original
            // exception as cause.
            String errorMessage = "Error desencryption message: " + e.getMessage();
            
            logger.error( errorMessage );
            
            throw new InterpreterException(errorMessage, e);
            
        }
        
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }
    
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    static Class class$(String string) {
        
        try { return Class.forName(string); } 
        
        catch (ClassNotFoundException x) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x); }
        
    }
    
    public Class getInputType() {
        
        return class$("[B");
    
    }
    
    public Class getOutputType() {
        
        return class$("[B");
        
    }
    
    public void setDecipher( DESEncryptUtility decipher ) {
        
        this.decipher = decipher;
        
    }
    
}
