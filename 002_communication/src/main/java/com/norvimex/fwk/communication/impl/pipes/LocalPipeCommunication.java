/*
 * Runs a request/reply server over a pair of OS4690 POS pipes. initialize validates both pipe
 * names, creates the input pipe and starts a thread that executes run. That loop reads a message
 * as bytes, transforms it with the reader interpreters and hands it to the registered listener. It
 * then transforms any non-null reply with the writer interpreters and writes it to the output
 * pipe, which is closed after each reply unless keepOutputPipeOpened is set. When the input side
 * fails, restartListening stops everything, waits, recreates the input pipe and starts a fresh
 * thread, and the old thread returns.
 */
package com.norvimex.fwk.communication.impl.pipes;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.InvalidParameterException;
import com.ibm.OS4690.POSPipeInputStream;
import com.ibm.OS4690.POSPipeOutputStream;
import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.EndOfStreamException;
import com.norvimex.fwk.communication.IServerCommunication;
import com.norvimex.fwk.communication.RequestNotAcceptedException;
import com.norvimex.fwk.communication.impl.AbstractServerCommunication;
import com.norvimex.fwk.communication.io.impl.PipeStreamBufferProvider;
import com.norvimex.fwk.interpreter.InterpreterException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalPipeCommunication extends AbstractServerCommunication implements Runnable, IServerCommunication {
	static final Logger logger = LoggerFactory.getLogger(LocalPipeCommunication.class);

	
	private POSPipeInputStream posPipeInputStream = null;

	private POSPipeOutputStream posPipeOutputStream;

	private String inputPipeName;
	private String outputPipeName;
	private int inputPipeSize;

	/**
	 * Bounds input restarts. With 10, restartListening makes at most 11 passes, because it
	 * compares the counter's old value, 0 through 10, before giving up. A successful start resets
	 * the counter to 0.
	 */
	private int inputConnectionAttemptCountTotal = 10;
	private int inputConnectionFailedAttempts = 0;

	private int outputConnectionAttemptCountTotal = 10;
	private int outputConnectionFailedAttempts = 0;

	private int inputConnectionFailureWaitTime = 5000;
	private int outputConnectionFailureWaitTime = 5000;
	/**
	 * When true, the output stream stays open after a reply and is reused for the next one.
	 */
	private boolean keepOutputPipeOpened = false;

	/**
	 * Volatile because stop runs on a caller's thread while the reader thread tests the flag on
	 * every loop pass.
	 */
	protected volatile boolean bRun = true;
	
	private PipeStreamBufferProvider inputStreamBufferProvider;
	private PipeStreamBufferProvider outputStreamBufferProvider;

	
	
	public LocalPipeCommunication() {
		name = "LocalPipeCommunication";
	}

	

	
	/**
	 * Both pipe names must be set beforehand, because validatePipeName calls startsWith on them. A
	 * failed first start falls back to restartListening, and CommunicationException is thrown only
	 * if that also gives up.
	 */
	@Override
	public void initialize() throws CommunicationException {
		super.initialize();
		if (!validatePipeName(inputPipeName)){
			throw new CommunicationException("Wrong input pipe name. Must begin with pi: and have no more than 11 characters.");
		}
		if (!validatePipeName(outputPipeName)){
			throw new CommunicationException("Wrong output pipe name. Must begin with pi: and have no more than 11 characters.");
		}
		try {
			startListening();
		} catch (Exception e) {
			if (!restartListening()){
				throw new CommunicationException("Couldn't set up pipe communication.",e);
			}
		}
	}


	public void run(){

		// Each pass handles one request. The loop ends only when bRun turns false or a restart
		// hands reading to a new thread.
		while (bRun){
			
			Object transformedObjectReader = null;
			long startProcessingTime = 0;
			try {
				byte[] msgByte = getReader().readMessage(inputStreamBufferProvider);
				// The processing time logged at debug level is measured from here, after the read
				// returns, so time spent waiting for input is excluded.
				startProcessingTime = System.currentTimeMillis();
				if (msgByte == null){
					continue;
				}
				if (readerInterpreterManager != null ){
					transformedObjectReader = readerInterpreterManager.transform(msgByte);
				}
				

			} catch (InterpreterException e) {
				// A message that cannot be interpreted is dropped, and no reply is sent for it.
				logger.error("Error interpreting input message",e);
				continue;
			} catch (EndOfStreamException e) {
				logger.info("End Of Stream detected. The connection will be restarted.");
				if (!restartListening()){
					// CommunicationException is unchecked, so this ends the reader thread with an
					// error once restarts run out.
					throw new CommunicationException("Couldn't reconnect input pipe.");
				}
				// the restarted pipe is read by a new thread
				return;
			} catch (CommunicationException e) {
				// stop() closed the pipe
				if (!bRun) {
					return;
				}
				logger.error("Communication error. The connection will be restarted.", e);
				if (!restartListening()){
					throw new CommunicationException("Couldn't reconnect input pipe.");
				}
				// the restarted pipe is read by a new thread
				return;
			}
			
			Object receivedObject = null;
			try {
				// A null listener result, or a RequestNotAcceptedException or RuntimeException
				// from the listener, leaves receivedObject null. The continue in finally then
				// skips the reply and discards any exception still in flight.
				receivedObject = this.communicationListener.messageReceived(transformedObjectReader);
			} catch (RequestNotAcceptedException e) {
				logger.error("The request could not be accepted. ", e);
			} catch (RuntimeException e) {
				logger.error("Unexpected error processing requirement.", e);
			}finally{
				if (receivedObject == null){
					continue;
				}
			}
			
			
			try {
				Object transformedObjectWriter = null;
				if (writerInterpreterManager != null ){
					transformedObjectWriter = getWriterInterpreterManager().transform(receivedObject);
				}
				// The output pipe is opened for each reply, retrying as far as connectOutputPipe
				// allows, and closed right after writing unless keepOutputPipeOpened is set.
				connectOutputPipe();
				getWriter().writeMessage((byte[])transformedObjectWriter,outputStreamBufferProvider);
				closeOutputPipe();
				if (logger.isDebugEnabled()){
					logger.debug("Processing time: " + (System.currentTimeMillis() - startProcessingTime));
				}
			} catch (InterpreterException e) {
				logger.error("Error interpreting output message", e);
			} catch (CommunicationException e) {
				logger.error("Communication error. Output message could be lost.", e);
				// drop the failed stream so the next reply opens a new one
				try {
					if (posPipeOutputStream != null)
						posPipeOutputStream.close();
				} catch (Exception ce) {
					logger.error("Error closing output pipe.", ce);
				}
				posPipeOutputStream = null;
				outputStreamBufferProvider = null;
			}

		}
		
	}
	
	
	
	/**
	 * Example: pi:REQ has 6 characters and passes. A name without the pi: prefix or longer than 11
	 * characters fails, and a null name throws NullPointerException.
	 */
	private boolean validatePipeName(String name){
		return (name.startsWith("pi:") && name.length() <= 11); 
	}


	protected void createInputPipe() throws FlexosException, InvalidParameterException {
		if (logger.isInfoEnabled()){
			logger.info("Creating input local pipe. Name: " + inputPipeName + " Pipe Size: " + inputPipeSize);
		}
		posPipeInputStream = new POSPipeInputStream(inputPipeName,inputPipeSize);
		if (logger.isInfoEnabled()){
		    logger.info("Pipe created OK.");
		}
	}


	public boolean getDeferredResponse() {
		return false;
	}


	public void sendResponse(Object key, Object responseMessage)
			throws CommunicationException {
		throw new CommunicationException("Method not supported.");
		
	}


	/**
	 * Clears bRun and closes both pipes. The reader thread returns when its pending read fails
	 * with CommunicationException or when it next checks bRun.
	 */
	public void stop() throws CommunicationException {
		stopListening();
	}


	/**
	 * inputConnectionFailedAttempts is reset only after the thread has started, so a failed
	 * createInputPipe leaves the restart count unchanged.
	 */
	private void startListening() throws CommunicationException {
		try{
			createInputPipe();
			inputStreamBufferProvider = new PipeStreamBufferProvider(posPipeInputStream ,null);
			// set before the thread starts, or a restarted thread may find it still false
			bRun = true;
			new Thread(this, name).start();
			inputConnectionFailedAttempts = 0;
		}catch(Exception e){
			throw new CommunicationException("Couldn't start pipe communication.",e);
		}
		
	}


	private void stopListening() {
		try{
			// Cleared before the pipes are closed, so a reader whose read then fails with
			// CommunicationException returns instead of restarting.
			this.bRun = false;
			if (posPipeOutputStream != null){
				posPipeOutputStream.close();
				posPipeOutputStream = null;
				outputStreamBufferProvider = null;
			}
			if (posPipeInputStream != null){
				posPipeInputStream.close();
			}
		}catch (NullPointerException e){
		}catch (FlexosException e) {
			throw new CommunicationException("Problems during the server stopping.",e);
		}
	}


	private boolean restartListening() {
		// A total of 0 means retry without limit; the counter is incremented on every pass
		while (((inputConnectionAttemptCountTotal == 0) | (inputConnectionFailedAttempts++ <= inputConnectionAttemptCountTotal)) ) {
		
			try {
				// stop closes both pipes and clears bRun before the wait. startListening then sets
				// bRun again and starts a new reader thread.
				stop();
				Thread.sleep(inputConnectionFailureWaitTime);
			} catch (CommunicationException e) {
			    logger.error(e.getMessage(), e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// Restores the interrupt flag and gives up at once, so the caller treats an
				// interruption like exhausted attempts.
				return false;
			}
			try {
				startListening();
				return true;
			}catch (CommunicationException e){
				if (logger.isErrorEnabled()){
					String attemptString = " Attempt " + inputConnectionFailedAttempts + "/" + (inputConnectionAttemptCountTotal==0?45:inputConnectionAttemptCountTotal);
					logger.error(e.getMessage()+attemptString,e);
				}
			}
			
		}
		return false;
	}	
	
	
	private void connectOutputPipe() throws CommunicationException {
		if(!isOutputConnected()){
			try {
				if (logger.isDebugEnabled()){
					logger.debug("Creating output local pipe. Name: " + outputPipeName);
				}
				posPipeOutputStream = new POSPipeOutputStream(outputPipeName);
				outputStreamBufferProvider = new PipeStreamBufferProvider(null,posPipeOutputStream);
				
				if (logger.isDebugEnabled()){
				    logger.debug("Pipe created OK.");
				}
			} catch (Exception e){
				// Pre-increment compared against the total. With the default 10, this allows up to
				// 10 retries, each preceded by a 5000 ms sleep, about 50 s in all. The counter
				// keeps counting across calls.
				while (++outputConnectionFailedAttempts <= outputConnectionAttemptCountTotal){
					try {
						Thread.sleep(outputConnectionFailureWaitTime);
						if (logger.isErrorEnabled()){
							String attemptString = " Attempt " + outputConnectionFailedAttempts + "/" + outputConnectionAttemptCountTotal;
							logger.error(e.getMessage()+attemptString,e);
						}
						// A failed retry is dropped silently and the loop tries again; only
						// exhausting the retries surfaces as CommunicationException.
						posPipeOutputStream = new POSPipeOutputStream(outputPipeName);
						outputStreamBufferProvider = new PipeStreamBufferProvider(null,posPipeOutputStream);
						return;
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						break;
					} catch (Exception ie) {
					}
				}
				throw new CommunicationException("Couldn't connect to outputpipe");
			}
		}
	}
	
	private boolean isOutputConnected(){
		return (outputStreamBufferProvider != null && posPipeOutputStream != null);
	}
	
	private void closeOutputPipe() {
		if (!keepOutputPipeOpened){
			try {
				// Any close failure is rethrown as CommunicationException. run catches it and
				// responds by discarding the output stream.
				posPipeOutputStream.close();
				posPipeOutputStream = null;
				outputStreamBufferProvider = null;
			} catch (Exception e) {
				throw new CommunicationException("Problems during the server stopping.",e);
			}
		}
	}
	

	public String getInputPipeName() {
		return inputPipeName;
	}


	public void setInputPipeName(String inputPipeName) {
		this.inputPipeName = inputPipeName;
	}


	public int getInputPipeSize() {
		return inputPipeSize;
	}


	public void setInputPipeSize(int sizePipe) {
		this.inputPipeSize = sizePipe;
	}


	public String getOutputPipeName() {
		return outputPipeName;
	}


	public void setOutputPipeName(String outputPipeName) {
		this.outputPipeName = outputPipeName;
	}

	public int getInputConnectionAttemptCountTotal() {
		return inputConnectionAttemptCountTotal;
	}


	public void setInputConnectionAttemptCountTotal(int inputConnectionAttemptCountTotal) {
		// Zero removes the limit on input restarts, and a negative value makes restartListening
		// give up at once.
		this.inputConnectionAttemptCountTotal = inputConnectionAttemptCountTotal;
	}


	public int getInputConnectionFailureWaitTime() {
		return inputConnectionFailureWaitTime;
	}


	public void setInputConnectionFailureWaitTime(
			int inputConnectionFailureWaitTime) {
		this.inputConnectionFailureWaitTime = inputConnectionFailureWaitTime;
	}

	public boolean isKeepOutputPipeOpened() {
		return keepOutputPipeOpened;
	}


	public void setKeepOutputPipeOpened(boolean keepOutputPipeOpened) {
		this.keepOutputPipeOpened = keepOutputPipeOpened;
	}


	public int getOutputConnectionAttemptCountTotal() {
		return outputConnectionAttemptCountTotal;
	}


	public void setOutputConnectionAttemptCountTotal(
			int outputConnectionAttemptCountTotal) {
		this.outputConnectionAttemptCountTotal = outputConnectionAttemptCountTotal;
	}


	public int getOutputConnectionFailureWaitTime() {
		return outputConnectionFailureWaitTime;
	}


	public void setOutputConnectionFailureWaitTime(
			int outputConnectionFailureWaitTime) {
		this.outputConnectionFailureWaitTime = outputConnectionFailureWaitTime;
	}
	
}
