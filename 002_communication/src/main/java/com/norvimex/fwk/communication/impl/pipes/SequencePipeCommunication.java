package com.norvimex.fwk.communication.impl.pipes;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.InvalidParameterException;
import com.ibm.OS4690.POSPipeInputStream;
import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.EndOfStreamException;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.IServerCommunication;
import com.norvimex.fwk.communication.impl.IThreadPooledCommunication;
import com.norvimex.fwk.communication.io.IReader;
import com.norvimex.fwk.communication.io.IWriter;
import com.norvimex.fwk.communication.io.impl.PipeMessagesCache;
import com.norvimex.fwk.communication.io.impl.PipeStreamBufferProvider;
import com.norvimex.fwk.communication.io.impl.SequencePipePacket;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.impl.SimpleInterpreterManager;
import com.norvimex.fwk.threading.IThreadPool;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side of a pipe link. A dedicated thread reads packets from one input pipe, reassembles
 * them into whole messages and hands each one to the thread pool. Replies are written by
 * SequencePipeWorkerContent, not by this class.
 */
public class SequencePipeCommunication implements Runnable, IServerCommunication, IThreadPooledCommunication {

	static final Logger logger = LoggerFactory.getLogger(SequencePipeCommunication.class);

	/** The name of the communication. */
	protected String name = "SequencePipeCommunication";

	/**
	 * Gathers partial packets until a message is complete. It must be set before initialize(),
	 * which calls it without a null check. stop() closes it.
	 */
	private PipeMessagesCache pipeMessagesCache = null;
	// indicates that the pipe connection is a local connection
	private boolean isLocalPipe;
	
	/** Defines whether the communication supports deferred response. */
	protected boolean deferredResponse;

	protected IInterpreterManager readerInterpreterManager;

	protected IInterpreterManager writerInterpreterManager;

	/** To read income request messages. */
	protected IReader reader;

	/** To write outcome response messages. */
	protected IWriter writer;

	/** The thread pool to use with this communication */
	protected IThreadPool threadPool;

	/** The listener notified of received messages */
	protected ICommunicationListener communicationListener;

	protected POSPipeInputStream posPipeInputStream = null;

	/**
	 * Local pipes use the whole name ("pi:" plus at most 8 more characters); remote pipes use only
	 * its first character.
	 */
	protected String inputPipeName;

	/** The output pipe name to answer the requests.*/
	protected String outputPipeName;

	/**
	 * Passed unchanged to the POSPipeInputStream constructor in both local and remote mode.
	 */
	protected int inputPipeSize;

	/** The output pipe size to define the max size of the output packet.*/
	protected int outputPipeSize;

	/** The max attempts when connecting the input pipe */
	protected int inputConnectionAttemptCountTotal = 10;

	/** The current number of sequential failed attempts to connect the input pipe. */
	protected int inputConnectionFailedAttempts = 0;

	/** The wait time before reattempting to connect the input pipe when an error has ocurred. */
	protected int inputConnectionFailureWaitTime = 5000;

	/**
	 * The max attemps when sending a response.
	 */
	protected int outputConnectionAttemptCountTotal = 10;

	/** The wait time before reattempting to connect the output pipe when an error has ocurred. */
	protected int outputConnectionFailureWaitTime = 5000; // default 5 segundos

	/** Indicates when the server should shutdown  */
	protected volatile boolean bRun = true;

	public SequencePipeCommunication() {
		// sendResponse() is unsupported, so replies are never deferred.
		this.deferredResponse = false;
	}

	public void initialize() throws CommunicationException {
		// isLocalPipe must be set before this call, since it decides which name rule applies.
		if (!validatePipeName(inputPipeName)) {
			throw new CommunicationException("Wrong input pipe name. It must be a character in the range [A-Z].");
		}
		// Without configured interpreters, an empty interpreter list is used in each direction.
		if (readerInterpreterManager == null) {
			readerInterpreterManager = new SimpleInterpreterManager();
			readerInterpreterManager.setInterpreters(new ArrayList());
		}
		if (writerInterpreterManager == null) {
			writerInterpreterManager = new SimpleInterpreterManager();
			writerInterpreterManager.setInterpreters(new ArrayList());
		}

		pipeMessagesCache.initialize();
		
		// If the first attempt fails, restartListening() retries before initialization gives up.
		try {
			startListening();
		} catch (Exception e) {
			if (!restartListening()) {
				throw new CommunicationException("Couldn't set up pipe communication.", e);
			}
		}
	}

	private boolean restartListening() {
		// The non-short-circuit | still evaluates the right side, so the counter grows even when
		// the total is 0. With a total of 0, the loop ends only when restart() succeeds or the wait
		// is interrupted. With a total of 10 and the counter at 0, up to 11 passes run.
		while (inputConnectionAttemptCountTotal == 0 | inputConnectionFailedAttempts++ <= inputConnectionAttemptCountTotal) {
			try {
				// stop() clears bRun and closes both the old stream and the message cache before
				// the wait. Its failure is only logged, so the retry still happens.
				stop();
				Thread.sleep(inputConnectionFailureWaitTime);
			} catch (CommunicationException e) {
				logger.error(e.getMessage(), e);
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
				Thread.currentThread().interrupt();
				return false;
			}

			try {
				restart();
				return true;
			} catch (CommunicationException e) {
				if (logger.isErrorEnabled()) {
					String attemptString = new StringBuffer().append(" Attempt ").append(
							inputConnectionFailedAttempts).append('/').append(
							inputConnectionAttemptCountTotal == 0 ? 45 : inputConnectionAttemptCountTotal).toString();
					logger.error(new StringBuffer().append(e.getMessage()).append(attemptString).toString(), e);
				}
			}
		}
		return false;
	}

	private void restart() throws CommunicationException {
		try {
			createInputPipe();
			pipeMessagesCache.initialize();
			bRun = true;
			// A success resets the count, so a later failure gets the full number of attempts
			// again.
			inputConnectionFailedAttempts = 0;
			Thread t = new Thread(this, name);
			t.start();
		} catch (Exception e) {
			throw new CommunicationException("Couldn't start pipe communication.", e);
		}
	}
	
	/**
	 * A local pipe name must start with "pi:" and have at most 11 characters;
	 * a remote pipe name must start with a character inside the range [A-Z].
	 */
	private boolean validatePipeName(String inputPipeName) {
		if (isLocalPipe()) {
			return inputPipeName != null && inputPipeName.startsWith("pi:") && inputPipeName.length() <= 11;
		} else {
			// Only the first character is checked; the rest of a remote name is ignored.
			if (inputPipeName == null || inputPipeName.length() == 0) {
				return false;
			}
			char remotePipeName = inputPipeName.charAt(0);
			return (remotePipeName >= 'A' && remotePipeName <= 'Z');
		}
	}

	private void startListening() throws CommunicationException {
		try {
			createInputPipe();
			bRun = true;
			inputConnectionFailedAttempts = 0;
			// bRun is set before the thread starts so that run() enters its loop. The thread
			// carries the communication name.
			Thread t = new Thread(this, name);
			t.start();
		} catch (Exception e) {
			throw new CommunicationException("Couldn't start pipe communication.", e);
		}
	}
	
	/**
	 * Replaces posPipeInputStream without closing the previous one; restartListening() closes it
	 * first through stop().
	 */
	private void createInputPipe() throws FlexosException, InvalidParameterException {

		// create the inputPipe
		if (isLocalPipe()) {
			if (logger.isInfoEnabled()) {
                logger.info(new StringBuffer().append("Creating input LOCAL pipe. Name: ").append(
                		this.inputPipeName).append(" Pipe Size: ").append(this.inputPipeSize).toString());
            }          
			posPipeInputStream = new POSPipeInputStream(this.inputPipeName, this.inputPipeSize);
			
		} else {
			if (logger.isInfoEnabled()) {
				logger.info(new StringBuffer().append("Creating input REMOTE pipe. Name: ")
						.append(this.inputPipeName).append(" Pipe Size: ").append(this.inputPipeSize).toString());
			}
			posPipeInputStream = new POSPipeInputStream(this.inputPipeSize, this.inputPipeName.charAt(0));
		}
		if (logger.isInfoEnabled()) {
			logger.info("Pipe created.");
		}
	}

	public void stop() throws CommunicationException {
		try {
			// Cleared first so that the reader thread leaves its loop on its next check.
			bRun = false;
			
			if (posPipeInputStream != null) {
				posPipeInputStream.close();
				posPipeInputStream = null;
			}

			pipeMessagesCache.close();
			
		} catch (FlexosException e) {
			throw new CommunicationException("Problems during the server stopping.", e);
		}
	}

	/**
	 * Reader loop that handles one message per pass until bRun is false. Read errors restart the
	 * input pipe, whose new thread takes over; dispatch errors are logged and reading goes on.
	 */
	public void run() {
		// mientras este corriendo la aplicacion se mantiene leyendo del Pipe.
		while (bRun) {

			long startTime = System.currentTimeMillis();

			// Built on every pass so it uses whatever stream is current at that time.
			PipeStreamBufferProvider pipeStreamBufferProvider = 
				new PipeStreamBufferProvider(posPipeInputStream, null);
			try {

				// esperamos el nuevo request, una vez recibido, este metodo retorna.
				long readStartTime = System.currentTimeMillis();
				logger.debug("Waiting new income Pipe message...");
				// Blocks until the reader returns a message from the pipe.
				byte[] msgByte = reader.readMessage(pipeStreamBufferProvider);                    		

				if (logger.isInfoEnabled()) {
					logger.info(new StringBuffer().append("Pipe read time: ").append(
							System.currentTimeMillis() - readStartTime).toString());
				}
				
				SequencePipePacket sequencePipePacket = SequencePipePacket.parse(msgByte);

				if (sequencePipePacket != null) {
					// si el packete recibido esta completo, se envia el pool de threads
					SequencePipePacket completeSequencePipePacket = 
						this.pipeMessagesCache.addPacket(sequencePipePacket);
					if (completeSequencePipePacket != null) {
						try {
							
							SequencePipeWorkerContent sequencePipeWorkerContent = new SequencePipeWorkerContent(
									completeSequencePipePacket, 
									readerInterpreterManager, 
									writer, 
									writerInterpreterManager, 
									communicationListener, 
									outputPipeName,
									outputConnectionAttemptCountTotal,
									outputConnectionFailureWaitTime,
									isLocalPipe,
									outputPipeSize);
							// ejecutamos el pool de threads con el worker que implementa
							// el proceso de traducir la informacion y llamar al listener de aplicacion.

							threadPool.run(sequencePipeWorkerContent);
						} catch (Exception e) {
							// A failure after stop() cleared bRun ends the thread. Otherwise the
							// message is dropped and reading continues.
							if (bRun) {
								logger.error("An exception has ocurred opening de remote pipe.", e);
							} else {
								return;
							}
						}
					} else {
						logger.debug("Message is not compete yet. Waiting others packages");
					}
				} else {
					logger.debug("Packet received but message is not complete yet");
				}				
				
			} catch (EndOfStreamException e) {
				logger.error("End Of Stream detected. The connection will be restarted.");
				if (bRun) {
					restartListening();
					return;
				}
			} catch (CommunicationException e) {
				logger.error("Communication error. The connection will be restarted.", e);
				if (bRun) {
					restartListening();
					return;
				}
			}

			if (logger.isInfoEnabled()) {
				logger.info(new StringBuffer().append("Tiempo total remote pipe communication: ").append(
						System.currentTimeMillis() - startTime).toString());
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	public boolean getDeferredResponse() {
		return deferredResponse;
	}

	public void setReaderInterpreterManager(IInterpreterManager interpreterManager) {
		this.readerInterpreterManager = interpreterManager;
	}

	public void setWriterInterpreterManager(IInterpreterManager interpreterManager) {
		this.writerInterpreterManager = interpreterManager;
	}

	public void setReader(IReader reader) {
		this.reader = reader;
	}

	public void setWriter(IWriter writer) {
		this.writer = writer;
	}

	public IThreadPool getThreadPool() {
		return threadPool;
	}

	public void setThreadPool(IThreadPool threadPool) {
		this.threadPool = threadPool;
	}

	public void registerListener(ICommunicationListener listener) {
		this.communicationListener = listener;
	}

	public void setPosPipeInputStream(POSPipeInputStream posPipeInputStream) {
		this.posPipeInputStream = posPipeInputStream;
	}

	public void setInputPipeName(String inputPipeName) {
		this.inputPipeName = inputPipeName;
	}

	public void setOutputPipeName(String outputPipeName) {
		this.outputPipeName = outputPipeName;
	}

	public void setInputPipeSize(int inputPipeSize) {
		this.inputPipeSize = inputPipeSize;
	}

	public void setInputConnectionAttemptCountTotal(
			int inputConnectionAttemptCountTotal) {
		this.inputConnectionAttemptCountTotal = inputConnectionAttemptCountTotal;
	}

	public void setInputConnectionFailureWaitTime(
			int inputConnectionFailureWaitTime) {
		this.inputConnectionFailureWaitTime = inputConnectionFailureWaitTime;
	}

	public void setOutputConnectionAttemptCountTotal(
			int outputConnectionAttemptCountTotal) {
		this.outputConnectionAttemptCountTotal = outputConnectionAttemptCountTotal;
	}

	public void setOutputConnectionFailureWaitTime(
			int outputConnectionFailureWaitTime) {
		this.outputConnectionFailureWaitTime = outputConnectionFailureWaitTime;
	}

	public void sendResponse(Object key, Object responseMessage)
			throws CommunicationException {
		// Replies are sent by SequencePipeWorkerContent over the output pipe, not through this
		// method.
		throw new CommunicationException("Method not supported.");
	}

	public PipeMessagesCache getPipeMessagesCache() {
		return pipeMessagesCache;
	}

	public void setPipeMessagesCache(PipeMessagesCache pipeMessagesCache) {
		this.pipeMessagesCache = pipeMessagesCache;
	}

	public boolean isLocalPipe() {
		return isLocalPipe;
	}

	public void setLocalPipe(boolean isLocalPipe) {
		this.isLocalPipe = isLocalPipe;
	}

	public int getOutputPipeSize() {
		return outputPipeSize;
	}

	public void setOutputPipeSize(int outputPipeSize) {
		this.outputPipeSize = outputPipeSize;
	}

	public ICommunicationListener getCommunicationListener() {
		return communicationListener;
	}

	public void setCommunicationListener(
			ICommunicationListener communicationListener) {
		this.communicationListener = communicationListener;
	}

	
}
