/*
 * Runs a list of interpreters as a pipeline. setInterpreters stores the list, initialize checks
 * that each step's output class equals the next step's input class, and transform feeds the object
 * through every interpreter in list order. transform does not call initialize itself, so an
 * unchecked chain still runs until a step rejects its input. Both methods dereference the list, so
 * setInterpreters has to come first.
 */
package com.norvimex.fwk.interpreter.impl;

import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.InterpreterException;

import java.util.Iterator;
import java.util.List;

public class SimpleInterpreterManager extends AbstractInterpreterManager {
    
    public void initialize() throws InterpreterException {
    
        /* verificar si las lista de interpretadores es vacia */
        
        Iterator _iterator = interpreterList.iterator();
        
        // An empty list passes with nothing to check, and transform then returns its input
        // unchanged.
        if ( _iterator.hasNext() ) {
            
            IInterpreter _interpreter_source = (IInterpreter)_iterator.next();
            
            while ( _iterator.hasNext() ) {                                
                                
                IInterpreter _interpreter_dest = (IInterpreter)_iterator.next(); 
                
                /* Verificar la compahtibilidad de los tipos de entrada y salida de los interpretadores  */
                if ( !_interpreter_source.getOutputType().equals(_interpreter_dest.getInputType()) ) {
                    
                    // Classes are compared with equals, so they must match exactly:
                    // SerializeObjectInterpreter (output byte[]) before CipherMessageInterpreter
                    // (input byte[]) passes, but DeserializeObjectInterpreter (output
                    // Serializable) before SerializeXMLInterpreter (input Document) throws.
                    throw new InterpreterException("The interpreters input/output types does not match!");                    
                    
                }
                
                // Sliding the window one step checks each adjacent pair once; with three
                // interpreters, pairs one-two and two-three are checked.
                _interpreter_source = _interpreter_dest;
                
            }
            
        }    
        
    }  
    
    public Object transform(Object _object) throws InterpreterException {
        
        /* Preparar la cadena de tranformación, recoger el primer interpretador de la lista */
        Iterator _iterator = interpreterList.iterator();
        
        while ( _iterator.hasNext() ) { 
            
            IInterpreter _interpreter = (IInterpreter)_iterator.next();
            
            // Each result replaces _object, so the last interpreter's output is returned; the
            // first exception stops the chain.
            _object = _interpreter.transform( _object );
            
        }
        
        return _object;
        
    }
    
    public void setInterpreters(List _list) {
        
        // The list itself is kept, not a copy, so later changes to it alter the chain without a
        // new initialize check.
        this.interpreterList = _list;
        
    }
    
}
