/*
 * Runs one decoded request through the listener and writes the reply back to the sender's node
 * over an OS4690 output pipe, as a pooled job built by RemotePipeCommunication. work() passes the
 * message to the listener, expects a RemotePipeMessage back, turns its payload into bytes with the
 * writer interpreter manager and writes them with the writer to the pipe for that message's node.
 * Output streams live in a static map keyed by node name, shared by every instance, and all access
 * to it is synchronized on that map. Listener, interpreter and communication failures are logged,
 * not thrown, and the reply for that message is then lost.
 */
package com.norvimex.fwk.communication.impl.pipes;

import com.ibm.OS4690.POSPipeOutputStream;
import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.RequestNotAcceptedException;
import com.norvimex.fwk.communication.io.IWriter;
import com.norvimex.fwk.communication.io.impl.StreamBufferProvider;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.threading.IWorkerContent;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemotePipeWorkerContent implements IWorkerContent {

	private static final Logger logger = LoggerFactory.getLogger(RemotePipeWorkerContent.class);

	private boolean keepOutputPipesOpened;

	private Object message = null;
	private IInterpreterManager writerInterpreterManager = null;
	private IWriter writer;
	/**
	 * Static, so one stream per node serves all workers in the JVM; entries persist across jobs
	 * when keepOutputPipesOpened is true.
	 */
	private static Map posPipeOutputStreams = new HashMap();
	private ICommunicationListener communicationListener;
	/**
	 * A worker is built per message, so the failed-attempt count starts at 0 for every reply.
	 */
	private int outputConnectionAttemptCountTotal = 10, outputConnectionFailedAttempts = 0;
	private int outputConnectionFailureWaitTime = 5000;
	private char outputPipeName = 'Q';

	public RemotePipeWorkerContent(Object message, IWriter writer, IInterpreterManager interpreterManagerWriter,
			ICommunicationListener communicationListener, boolean keepOutputPipesOpened, char outputPipeName,
			int outputConnectionAttemptCountTotal, int outputConnectionFailureWaitTime) {
		this.message = message;
		this.writer = writer;
		writerInterpreterManager = interpreterManagerWriter;
		this.communicationListener = communicationListener;
		this.keepOutputPipesOpened = keepOutputPipesOpened;
		this.outputPipeName = outputPipeName;
		this.outputConnectionAttemptCountTotal = outputConnectionAttemptCountTotal;
		this.outputConnectionFailureWaitTime = outputConnectionFailureWaitTime;
	}

	public void work() {
		long startTime;
		Object receivedObject;
		StreamBufferProvider outputStreamBufferProvider;

		startTime = System.currentTimeMillis();
		receivedObject = null;
		try {
			long listenerStartTime = System.currentTimeMillis();
			// Any exception here leaves receivedObject null, so no reply is written.
			receivedObject = this.communicationListener.messageReceived(this.message);
			if (logger.isInfoEnabled())
				logger.info("Tiempo total listener: " + (System.currentTimeMillis() - listenerStartTime));
		} catch (RequestNotAcceptedException e) {
			logger.error("The request could not be accepted. ", e);
		} catch (Exception e) {
			logger.error("Unexpected error processing requirement.", e);
		}
		try {
			if (receivedObject != null) {
				// The listener must return a RemotePipeMessage or null; its node picks the
				// destination pipe and its message is the payload to transform.
				RemotePipeMessage remotePipeMessage = (RemotePipeMessage) receivedObject;
				byte[] transformedObjectWriter = null;
				if (writerInterpreterManager != null) {
					// The writer manager's result must be a byte array.
					transformedObjectWriter = (byte[]) writerInterpreterManager.transform(remotePipeMessage.getMessage());
				}

				if (transformedObjectWriter != null) {
					// One reply at a time, so another worker can't close the node's shared stream
					// while this one writes to it.
					synchronized (posPipeOutputStreams) {
						// connect output pipe
						outputStreamBufferProvider = connectOutputPipe(remotePipeMessage.getNode());

						// write to pipe
						long writeStartTime = System.currentTimeMillis();
						try {
							writer.writeMessage(transformedObjectWriter, outputStreamBufferProvider);
						} catch (CommunicationException e) {
							// drop the failed stream so the next reply to this node opens a new one
							try {
								closeOutputPipe(remotePipeMessage.getNode());
							} catch (CommunicationException ce) {
								logger.error("Error closing output pipe.", ce);
							}
							// Rethrown so the outer catch logs that the reply may be lost.
							throw e;
						}
						if (logger.isInfoEnabled())
							logger.info("Tiempo de escritura del output pipe: " + (System.currentTimeMillis() - writeStartTime));

						// close pipe
						if (!keepOutputPipesOpened)
							closeOutputPipe(remotePipeMessage.getNode());
					}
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
		}

		if (logger.isInfoEnabled())
			logger.info("Tiempo total worker content: " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Returns a provider over the node's cached stream, creating and caching one if absent. The
	 * lock is reentrant, so the call from work()'s synchronized block does not block. After a
	 * first failure it retries up to the total: with 10 and 5000 ms, up to 10 more opens about 5 s
	 * apart, then it throws.
	 */
	private StreamBufferProvider connectOutputPipe(String node) {
		POSPipeOutputStream posPipeOutputStream;
		StreamBufferProvider outputStreamBufferProvider;
		synchronized (posPipeOutputStreams) {
			posPipeOutputStream = (POSPipeOutputStream) posPipeOutputStreams.get(node);
			if (posPipeOutputStream == null) {
				try {
					if (logger.isDebugEnabled())
						logger.debug("Creating output remote pipe. Node: " + node + ". Name: " + outputPipeName);
					posPipeOutputStream = new POSPipeOutputStream(outputPipeName, node);
					posPipeOutputStreams.put(node, posPipeOutputStream);
					if(logger.isDebugEnabled())
						logger.debug("Pipe created.");					
				} catch (Exception e) {
					while (++outputConnectionFailedAttempts <= outputConnectionAttemptCountTotal) {
						// Esperamos unos instantes antes de volver a intentar la conexion
						try {
							// wait() rather than sleep() releases the map's lock during the pause,
							// so other workers can use the map meanwhile.
							posPipeOutputStreams.wait(outputConnectionFailureWaitTime);
							System.out.println(Thread.currentThread().getName());

							if (logger.isErrorEnabled()) {
								String attemptString = " Attempt " + outputConnectionFailedAttempts + '/'
										+ outputConnectionAttemptCountTotal;
								logger.error(e.getMessage() + attemptString, e);
							}

							posPipeOutputStream = new POSPipeOutputStream(outputPipeName, node);
							posPipeOutputStreams.put(node, posPipeOutputStream);
							outputStreamBufferProvider = new StreamBufferProvider(null, posPipeOutputStream);

							return outputStreamBufferProvider;
						} catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
							// An interrupt ends the retries and falls through to the
							// CommunicationException below.
							break;
						} catch (Exception ie) {
							// A failed retry is logged at info level and the loop tries again
							// until the count runs out.
							logger.info(ie.getMessage());
						}
					}
					throw new CommunicationException("Couldn't connect to outputpipe");
				}
			}
		}
		outputStreamBufferProvider = new StreamBufferProvider(null, posPipeOutputStream);
		return outputStreamBufferProvider;
	}
	
	/**
	 * The entry is removed before closing, so the map never keeps a stream that close() was called
	 * on, even if close() throws; a node with no stream is left as is.
	 */
	private void closeOutputPipe(String node) {
		synchronized (posPipeOutputStreams) {
			try {
				POSPipeOutputStream posPipeOutputStream  = (POSPipeOutputStream)posPipeOutputStreams.remove(node);
				if(posPipeOutputStream != null)
					posPipeOutputStream.close();
			} catch (Exception e) {
				throw new CommunicationException("Problems during the server stopping.", e);
			}
		}
	}	

	public String getContentIdentificationString() {
		return null;
	}

	public boolean handleExceptionBeforeWorkerDeath(Exception exception) {
		return false;
	}

}
