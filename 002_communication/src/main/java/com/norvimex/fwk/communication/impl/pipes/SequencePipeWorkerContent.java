/*
 * Handles one reassembled request from the sequence pipe on a thread-pool thread and sends back
 * its reply. work first turns the packet into an object with the reader interpreter and hands it
 * to the listener. If the listener answered, the writer interpreter turns the answer into bytes.
 * connectOutputPipe then opens an output pipe, by name when local or by name letter and terminal
 * when remote. The bytes are split by the packet's format for outputPipeSize, written in order,
 * and closeOutputPipe closes the pipe. Failures in either phase are logged, not thrown, and a
 * failed first phase sends no reply.
 */
package com.norvimex.fwk.communication.impl.pipes;

import com.ibm.OS4690.POSPipeOutputStream;
import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.RequestNotAcceptedException;
import com.norvimex.fwk.communication.io.IWriter;
import com.norvimex.fwk.communication.io.impl.PipeStreamBufferProvider;
import com.norvimex.fwk.communication.io.impl.SequencePipePacket;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.threading.IWorkerContent;
import com.norvimex.fwk.util.file4690.util.StringUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker content for Sequence Pipe Server Communication
 *
 */
public class SequencePipeWorkerContent implements IWorkerContent {

	// Loggers
	private static final Logger logger = LoggerFactory.getLogger(SequencePipeWorkerContent.class);
	
	private boolean isLocalPipe;

	protected int outputPipeSize;

	private IInterpreterManager writerInterpreterManager = null;

	private IInterpreterManager readerInterpreterManager = null;

	private IWriter writer;

	private ICommunicationListener communicationListener;

	private int outputConnectionAttemptCountTotal = 10;

	/**
	 * Counts output connection retries for this instance and is never reset, so the retry budget
	 * covers the whole life of the object. SequencePipeCommunication.run builds a new instance for
	 * each complete message, so each reply starts with a fresh budget.
	 */
	private int outputConnectionFailedAttempts = 0;

	private int outputConnectionFailureWaitTime = 5000; // default 5 segundos

	/** the request message */
	private SequencePipePacket completeSequencePipePacket = null;

	/**
	 * Set by connectOutputPipe and closed by closeOutputPipe; it stays null until a connection is
	 * made, and closeOutputPipe checks for that null.
	 */
	private POSPipeOutputStream posPipeOutputStream = null;

	private String outputPipeName;

	public SequencePipeWorkerContent(
			SequencePipePacket completeSequencePipePacket,
			IInterpreterManager interpreterManagerReader, 
			IWriter writer, 
			IInterpreterManager interpreterManagerWriter, 
			ICommunicationListener communicationListener,
			String outputPipeName, 
			int outputConnectionAttemptCountTotal,
			int outputConnectionFailureWaitTime, 
			boolean isLocalPipe,
			int outputPipeSize) {
		this.completeSequencePipePacket = completeSequencePipePacket;
		this.writer = writer;
		this.readerInterpreterManager = interpreterManagerReader;		
		this.writerInterpreterManager= interpreterManagerWriter;
		this.communicationListener = communicationListener;
		this.outputPipeName = outputPipeName;
		this.outputConnectionAttemptCountTotal = outputConnectionAttemptCountTotal;
		this.outputConnectionFailureWaitTime = outputConnectionFailureWaitTime;
		this.isLocalPipe = isLocalPipe;
		this.outputPipeSize = outputPipeSize;
	}

	/**
	 * @see IWorkerContent#getContentIdentificationString
	 */
	public String getContentIdentificationString() {
		return null;
	}

	/**
	 * @see IWorkerContent#work()
	 */
	public void work() {
		
		long startTime = System.currentTimeMillis();
		
		PipeStreamBufferProvider outputStreamBufferProvider = null;
		
		// respuesta al listener, es el objeto que el listener respondio
		Object receivedObject = null;
		try {
			Object transformedObject = null;
			// With no body or no reader interpreter the listener is never called and
			// receivedObject stays null. The reply phase then only logs a warning, so no reply is
			// sent.
			if (completeSequencePipePacket.getBody() != null && readerInterpreterManager != null) {
                transformedObject = readerInterpreterManager.transform(completeSequencePipePacket);

                // validamos que el mensaje no este vacio o malformado.
                if (transformedObject != null) {
                    logger.debug(new StringBuffer().append("Request from Terminal: ").append(
                            completeSequencePipePacket.getTerminal()).append(" Date Time : ").append(
                            completeSequencePipePacket.getDate()).append(" ").append(
                            completeSequencePipePacket.getTime()).append(" MessageVersion: ").append(
                            completeSequencePipePacket.getVersion()).toString());

                    // enviamos al messageReceived
                    long listenerStartTime = System.currentTimeMillis();
                    receivedObject = communicationListener.messageReceived(transformedObject);
                    if (logger.isInfoEnabled()) {
                        logger.info(new StringBuffer().append("Tiempo total listener: ").append(
                                System.currentTimeMillis() - listenerStartTime).toString());
                    }

                } else {
                    logger.error("Message request is empty, malformed or wrong. Discarting");
                    // Returning here skips both the reply phase and the total-time log at the end
                    // of the method.
                    return;
                }
            }
		} catch (RequestNotAcceptedException e) {
            // Listener and interpreter failures are only logged; receivedObject stays null, so the
            // reply phase sends nothing.
            logger.error("The request could not be accepted. ", e);

        } catch (InterpreterException e) {
            logger.error("Error interpreting input message", e);
            
        } catch (Exception e) {
            logger.error("Unexpected error processing requirement.", e);
            
        }
		
		try {
			if (receivedObject != null) {
				byte[] transformedObjectWriter = null;
				
				if (writerInterpreterManager != null) {
					// The writer interpreter must return a byte array; a null result skips the
					// reply with a warning.
					transformedObjectWriter = (byte[])writerInterpreterManager.transform(receivedObject);					
				}
				if (transformedObjectWriter != null) {
					
					outputStreamBufferProvider = connectOutputPipe(
							String.valueOf(completeSequencePipePacket.getTerminal()));				
					
					long writeStartTime = System.currentTimeMillis();
					// The reply reuses the request packet object and replaces only its body, so
					// its terminal, date, time and version stay those of the request when it is
					// formatted.
					completeSequencePipePacket.setBody(transformedObjectWriter);
					
					// packetear el mensaje de respuesta
					byte[][] response = completeSequencePipePacket.format(outputPipeSize);
					
					logger.debug(new StringBuffer().append(
							"Response has ").append(
									response.length).append(" packets.").toString());
					
					// recorremos la respuesta para enviar la respuesta por el pipe.
					for (int i = 0; i < response.length; i++) {
						byte[] chunk = response[i];
						logger.debug(new StringBuffer().append(
								"Writing packet: ").append(i + 1).toString());	
						// Packets go out in array order over the one connection opened above.
						writer.writeMessage(chunk, outputStreamBufferProvider);
					}
					
					if (logger.isInfoEnabled()) {
						logger.info(new StringBuffer().append("Pipe writing time: ").append(
								System.currentTimeMillis() - writeStartTime).toString());
					}
					
					closeOutputPipe();	
					
				} else {
					logger.warn("The transformed message was null.");
				}
			} else {
				logger.warn("The received message was null.");
			}
		} catch (InterpreterException e) {
			logger.error("Error interpreting output message.", e);
		} catch (CommunicationException e) {
			logger.error("Communication error. Output message could have been lost.", e);
			// CommunicationException is unchecked, since connectOutputPipe and closeOutputPipe
			// throw it without a throws clause. After a failed connect or write the pipe is closed
			// here, and a failure of that close is logged in turn.
			try {
				closeOutputPipe();
			} catch (CommunicationException ce) {
				logger.error("Error closing output pipe.", ce);
			}
 		}		
		
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuffer().append("Worker content total time: ").append(
					System.currentTimeMillis() - startTime).toString());
		}
	}

	private PipeStreamBufferProvider connectOutputPipe(String terminal) {
		
		// The padded terminal string is used only for remote pipes, where it selects the terminal
		// together with the first letter of outputPipeName.
		String pipeterminal = StringUtilities.fillLeft(terminal, '0', 3);
				
		try {
			
			if (isLocalPipe) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuffer().append("Connecting to LOCAL output pipe. Name: ")
							.append(outputPipeName).toString());
				}
				posPipeOutputStream = new POSPipeOutputStream(this.outputPipeName);
				
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuffer().append("Connecting to REMOTE output pipe. Terminal: ").append(pipeterminal)
							.append(". Name: ").append(outputPipeName).toString());
				}
				posPipeOutputStream = new POSPipeOutputStream(this.outputPipeName.charAt(0), pipeterminal);
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("Connected to Pipe.");
			}
			
		} catch (Exception e) {
			
			// Each retry sleeps first, then reconnects. With a total of 10 and the counter at 0,
			// the counter runs from 1 to 10, giving up to 10 retries, about 50 seconds at the
			// default 5000 ms wait. With a total of 0 the loop never runs and the method throws at
			// once. An interrupt ends the retries and leads to the same exception.
			while (++this.outputConnectionFailedAttempts <= this.outputConnectionAttemptCountTotal) {
				try {
					Thread.sleep(this.outputConnectionFailureWaitTime);
					
					if (logger.isErrorEnabled()) {
						String attemptString = new StringBuffer().append(" Attempt ").append(
								outputConnectionFailedAttempts).append('/').append(
								outputConnectionAttemptCountTotal).toString();
						logger.error(new StringBuffer().append(e.getMessage()).append(attemptString).toString(), e);
					}

					if (isLocalPipe) {
						posPipeOutputStream = new POSPipeOutputStream(this.outputPipeName);
					} else {
						posPipeOutputStream = new POSPipeOutputStream(this.outputPipeName.charAt(0), pipeterminal);
					}

					PipeStreamBufferProvider pipeStreamBufferProvider = 
						new PipeStreamBufferProvider(null, posPipeOutputStream);

					return pipeStreamBufferProvider;
					
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				} catch (Exception ie) {
					// A failed retry is logged and the loop goes on to the next attempt.
					logger.info(ie.getMessage());
				}				
			}
			
			// we are here because the pipe couldn't be connected.  			
			throw new CommunicationException("Couldn't connect to outputpipe");
		} 
				
		PipeStreamBufferProvider pipeStreamBufferProvider = 
			new PipeStreamBufferProvider(null, posPipeOutputStream);

		return pipeStreamBufferProvider;
		
	}

	/**
	 * @see IWorkerContent#handleExceptionBeforeWorkerDeath
	 */
	public boolean handleExceptionBeforeWorkerDeath(Exception exception) {
		return false;
	}

	private void closeOutputPipe() {
		try {
			if (posPipeOutputStream != null) {
				posPipeOutputStream.close();
			}
		} catch (Exception e) {
			// A close failure after a successful write reaches the CommunicationException handler
			// in work, which tries closing once more and logs if that also fails.
			throw new CommunicationException("Problems during the server stopping.", e);
		}
	}
	
}
