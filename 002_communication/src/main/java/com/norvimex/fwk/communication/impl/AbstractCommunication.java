/*
 * Holds the state a communication shares: a name, a reader and writer, and two interpreter
 * managers, one for inbound and one for outbound messages. initialize must run before messages
 * flow. It supplies a SimpleInterpreterManager with an empty interpreter list for any manager not
 * injected, so later transform calls find a manager in place.
 */
package com.norvimex.fwk.communication.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.ICommunication;
import com.norvimex.fwk.communication.io.IReader;
import com.norvimex.fwk.communication.io.IWriter;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.impl.SimpleInterpreterManager;

import java.util.ArrayList;

public abstract class AbstractCommunication implements ICommunication {

	/**
	 * Starts empty rather than null, and setName keeps it that way by mapping null to an empty
	 * string.
	 */
	protected String name = "";
	protected IReader reader;
	protected IWriter writer;
	protected IInterpreterManager readerInterpreterManager;
	protected IInterpreterManager writerInterpreterManager;


	/**
	 * Fills only the managers that are still null, so managers set through the setters before this
	 * call are kept.
	 */
	public void initialize() throws CommunicationException {
		if (this.readerInterpreterManager == null) {
			this.readerInterpreterManager = new SimpleInterpreterManager();
			this.readerInterpreterManager.setInterpreters(new ArrayList());
		}
		if (this.writerInterpreterManager == null){
			this.writerInterpreterManager = new SimpleInterpreterManager();
			this.writerInterpreterManager.setInterpreters(new ArrayList());
		}
	}

	public String getName() {
		return this.name;
	}

	public void setName(String newName) {
		this.name = ((newName == null) ? "" : newName);
	}



	public void setReader(IReader newReader) {
		this.reader = newReader;
	}





	public void setWriter(IWriter newWriter) {
		this.writer = newWriter;
	}




	public IReader getReader() {
		return this.reader;
	}



	public IWriter getWriter() {
		return this.writer;
	}



	public IInterpreterManager getReaderInterpreterManager() {
		return readerInterpreterManager;
	}



	public void setReaderInterpreterManager(
			IInterpreterManager newInterpreterManager) {
		this.readerInterpreterManager = newInterpreterManager;
	}

	public IInterpreterManager getWriterInterpreterManager() {
		return writerInterpreterManager;
	}



	public void setWriterInterpreterManager(
			IInterpreterManager newInterpreterManager) {
		this.writerInterpreterManager = newInterpreterManager;
	}


}
