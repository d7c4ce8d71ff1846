package com.norvimex.fwk.communication;

import com.norvimex.fwk.communication.io.IReader;
import com.norvimex.fwk.communication.io.IWriter;
import com.norvimex.fwk.interpreter.IInterpreterManager;

/**
 * Interface for the most fundamental behavior of 
 * communication mechanisms.
 */
public interface ICommunication {
	
	/**
	 * Sets the Reader of communication.
	 * 
	 * @param _reader Communication Reader.
	 */
	void setReader(IReader _reader);
	
	/**
	 * Sets the writer of communication.
	 * 
	 * @param _writer Communication writer.
	 */
	void setWriter(IWriter _writer);
	
	/**
	 * Initializes communication.
	 * 
	 * @throws CommunicationException Thrown when communication error occurs.
	 */
	void initialize() throws CommunicationException;
	
	/**
	 * Gets communication name.
	 * 
	 * @return Communication name.
	 */
	String getName();
	
	/**
	 * Sets the communication name.
	 * 
	 * @param name Communication name.
	 */
	void setName(String name);
	
	/**
	 * Sets read interface interpreter manager for the communication.
	 * 
	 * @param _readInterpreterManager Read interpreter manager.
	 */
	void setReaderInterpreterManager(IInterpreterManager _readInterpreterManager);
	
	/**
	 * Sets write interface interpreter manager for the communication.
	 * 
	 * @param _writerInterpreterManager Write interpreter manager.
	 */
	void setWriterInterpreterManager(IInterpreterManager  _writerInterpreterManager);
}
