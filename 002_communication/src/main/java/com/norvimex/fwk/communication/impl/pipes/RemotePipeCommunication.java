/*
 * Runs a server that reads request messages from a lettered OS4690 input pipe on its own thread
 * and hands each decoded request to a thread pool. initialize() checks the input pipe letter,
 * fills in missing interpreter managers, opens the pipe and starts run(). run() reads bytes
 * through the reader, turns them into an object with the reader interpreter manager, and packs
 * that object, the writer side and the output-pipe settings into a RemotePipeWorkerContent for the
 * pool. Read failures close and reopen the input pipe through restartListening(), which retries
 * after a wait. The volatile bRun flag is shared between callers of stop() and the reading thread,
 * and ends the loop.
 */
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
import com.norvimex.fwk.communication.io.impl.RemotePipeStreamBufferProvider;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.interpreter.impl.SimpleInterpreterManager;
import com.norvimex.fwk.threading.IThreadPool;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemotePipeCommunication implements Runnable, IServerCommunication, IThreadPooledCommunication {

	static final Logger logger = LoggerFactory.getLogger(RemotePipeCommunication.class);
	protected String name = "RemotePipeCommunication";
	/**
	 * Only read by getDeferredResponse(); nothing in this class assigns it, so it stays false.
	 */
	protected boolean deferredResponse = Boolean.FALSE;

	protected IInterpreterManager readerInterpreterManager;
	protected IInterpreterManager writerInterpreterManager;

	protected IReader reader;
	protected IWriter writer;

	protected IThreadPool threadPool;

	private ICommunicationListener communicationListener;

	private POSPipeInputStream posPipeInputStream = null;

	/**
	 * Pipe names are single letters; only the input one is checked against A-Z, the output one is
	 * passed unchanged to each worker.
	 */
	private char inputPipeName, outputPipeName;
	private int inputPipeSize;
	/**
	 * A total of 0 means no limit on input restarts; the failed count goes back to 0 on every
	 * successful open, so each new failure gets the full set of tries.
	 */
	private int inputConnectionAttemptCountTotal = 10, inputConnectionFailedAttempts = 0;
	private int inputConnectionFailureWaitTime = 5000;

	/**
	 * The output retry settings are not used here but are copied into every worker, which applies
	 * them when opening a reply pipe.
	 */
	private int outputConnectionAttemptCountTotal = 10;
	private int outputConnectionFailureWaitTime = 5000;

	/**
	 * When true, workers leave each node's reply pipe in their shared map for later replies; when
	 * false they close it after each reply.
	 */
	private boolean keepOutputPipeOpened = false;
	/**
	 * volatile because stop() may clear it from another thread while run() loops on it.
	 */
	protected volatile boolean bRun = true;

	/**
	 * If the first open fails it goes through restartListening(), and only when that succeeds does
	 * it start the thread itself, because restart() opens the pipe but, unlike startListening(),
	 * starts no thread.
	 */
	public void initialize() throws CommunicationException {

		if (!validatePipeName(this.inputPipeName))
			throw new CommunicationException("Wrong input pipe name. It must be a character in the range [A-Z].");

		// Both managers are set before any thread starts, so run() and the workers never receive a
		// null manager from this class.
		if (this.readerInterpreterManager == null) {
			readerInterpreterManager = new SimpleInterpreterManager();
			readerInterpreterManager.setInterpreters(new ArrayList());
		}

		if (this.writerInterpreterManager == null) {
			writerInterpreterManager = new SimpleInterpreterManager();
			writerInterpreterManager.setInterpreters(new ArrayList());
		}

		try {
			startListening();
		} catch (Exception e) {
			if (!restartListening()) {
				throw new CommunicationException("Couldn't set up pipe communication.", e);
			}
			new Thread(this, this.name).start();
		}
	}

	/**
	 * With a total of 10 and the counter at 0, the counter passes the check at 0 through 10, so
	 * there are up to 11 restart tries, each one after a wait. Returns false when the limit is
	 * used up or the wait is interrupted.
	 */
	private boolean restartListening() {

		// Non-short-circuit OR so the attempt counter is always incremented; 0 means retry forever
		while (inputConnectionAttemptCountTotal == 0 | inputConnectionFailedAttempts++ <= inputConnectionAttemptCountTotal) {

			// Esperamos unos instantes antes de volver a intentar la conexion
			try {
				// stop() closes the old stream and clears bRun before the pause; a failed close is
				// only logged so the retry still goes ahead.
				stop();
				Thread.sleep(inputConnectionFailureWaitTime);
			} catch (CommunicationException e) {
				logger.error(e.getMessage(), e);
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
				// sleep() cleared the interrupt flag, so it is set again for the caller to see.
				Thread.currentThread().interrupt();
				return false;
			}

			try {
				restart();
				return true;
			} catch (CommunicationException e) {
				if (logger.isErrorEnabled()) {
					String attemptString = " Attempt " + inputConnectionFailedAttempts + '/'
							+ (inputConnectionAttemptCountTotal == 0 ? "-" : String.valueOf(inputConnectionAttemptCountTotal));
					logger.error(e.getMessage() + attemptString, e);
				}
			}
		}

		// When the tries run out, bRun is still false from the last stop(), so a run() loop that
		// called this then ends.
		return false;
	}

	/**
	 * Called from initialize(), which starts the thread afterwards, or from the run() thread
	 * itself, which keeps looping, so starting a thread here would give two readers.
	 */
	private void restart() throws CommunicationException {
		try {
			createInputPipe();
			bRun = true;
			inputConnectionFailedAttempts = 0;
		} catch (Exception e) {
			throw new CommunicationException("Couldn't start pipe communication.", e);
		}
	}

	private boolean validatePipeName(char inputPipeName) {
		return inputPipeName >= 'A' && inputPipeName <= 'Z';
	}

	private void startListening() throws CommunicationException {
		try {
			createInputPipe();
			bRun = true;
			inputConnectionFailedAttempts = 0;
			Thread thread = new Thread(this, this.name);
			thread.start();
		} catch (Exception e) {
			throw new CommunicationException("Couldn't start pipe communication.", e);
		}
	}

	private void createInputPipe() throws FlexosException, InvalidParameterException {
		if (logger.isInfoEnabled())
			logger.info(
					"Creating input remote pipe. Name: " + inputPipeName + " Pipe Size: " + inputPipeSize);
		// Replaces posPipeInputStream; run() builds a new buffer provider on each pass, so it
		// picks up the new stream.
		posPipeInputStream = new POSPipeInputStream(inputPipeSize, inputPipeName);
		if(logger.isInfoEnabled())
			logger.info("Pipe created.");
	}

	/**
	 * Also called by restartListening() before each retry. Nulling the stream after closing keeps
	 * a second call from closing it again.
	 */
	public void stop() throws CommunicationException {
		try {
			bRun = false;
			if(posPipeInputStream != null) {
				posPipeInputStream.close();
				posPipeInputStream = null;
			}
		} catch (FlexosException e) {
			throw new CommunicationException("Problems during the server stopping.", e);
		}
	}

	/**
	 * Each pass reads one message. Read errors are logged and restart the input pipe, interpreter
	 * errors are logged, and the loop reads again; it ends only when bRun is false.
	 */
	public void run() {
		while (bRun) {
			long startTime = System.currentTimeMillis();
			byte[] msgByte;
			Object transformedObjectReader = null;
			// Rebuilt each pass so it wraps the stream currently held, which restartListening()
			// may have replaced since the last read.
			RemotePipeStreamBufferProvider inputStreamBufferProvider = new RemotePipeStreamBufferProvider(posPipeInputStream, null,
					inputPipeSize);
			try {
				long readStartTime = System.currentTimeMillis();
				msgByte = reader.readMessage(inputStreamBufferProvider);
				if (logger.isInfoEnabled())
					logger.info("Tiempo de lectura del input pipe: " + (System.currentTimeMillis() - readStartTime));
				// A null read or a null transform leaves transformedObjectReader null, and then
				// nothing is dispatched this pass.
				if (msgByte != null) {
					if (this.readerInterpreterManager != null) {
						transformedObjectReader = this.readerInterpreterManager.transform(msgByte);
						if (logger.isDebugEnabled() && msgByte != null)
							logger.debug("Mensaje transformado: " + transformedObjectReader);
					}
				}
				try {
					if (transformedObjectReader != null) {
						RemotePipeWorkerContent remotePipeWorkerContent = new RemotePipeWorkerContent(
								transformedObjectReader, this.writer, this.writerInterpreterManager, this.communicationListener,
								keepOutputPipeOpened, outputPipeName, outputConnectionAttemptCountTotal,
								outputConnectionFailureWaitTime);
						// The pool worker makes the listener call and writes the reply, so this
						// thread goes straight back to reading.
						threadPool.run(remotePipeWorkerContent);
					}
				} catch (Exception e) {
					// A failure that happens after stop() has cleared bRun ends the loop instead
					// of being logged.
					if (!bRun) 
						break;
					else
						logger.error("An exception has ocurred opening de remote pipe.", e);
				}
			} catch (EndOfStreamException e) {
				logger.error("End Of Stream detected. The connection will be restarted.");
				// restartListening() runs on this thread, so no reads happen until the pipe is
				// back or the tries run out.
				if (bRun)
					restartListening();
			} catch (CommunicationException e) {
				logger.error("Communication error. The connection will be restarted.", e);
				if (bRun)
					restartListening();
			} catch (InterpreterException e) {
				// Interpreter errors drop only this message; the pipe stays open and the next read
				// follows.
				logger.error("Error interpreting input message", e);
			}
			if (logger.isInfoEnabled())
				logger.info("Tiempo total remote pipe communication: " + (System.currentTimeMillis() - startTime));
		}
	}

	public String getName() {
		return this.name;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	public boolean getDeferredResponse() {
		return this.deferredResponse;
	}

	public void setReaderInterpreterManager(IInterpreterManager interpreterManager) {
		readerInterpreterManager = interpreterManager;
	}

	public void setWriterInterpreterManager(IInterpreterManager interpreterManager) {
		writerInterpreterManager = interpreterManager;
	}

	public void setReader(IReader reader) {
		this.reader = reader;
	}

	public void setWriter(IWriter writer) {
		this.writer = writer;
	}

	/**
	 * Replies go out through RemotePipeWorkerContent, so a direct response call always fails.
	 */
	public void sendResponse(Object key, Object responseMessage) throws CommunicationException {
		throw new CommunicationException("Method not supported.");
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

	/**
	 * A stream set here is replaced by the one that initialize() or restart() creates.
	 */
	public void setPosPipeInputStream(POSPipeInputStream posPipeInputStream) {
		this.posPipeInputStream = posPipeInputStream;
	}

	public void setInputPipeName(char inputPipe) {
		this.inputPipeName = inputPipe;
	}

	public void setOutputPipeName(char outputPipe) {
		this.outputPipeName = outputPipe;
	}

	public void setInputPipeSize(int inputPipeSize) {
		this.inputPipeSize = inputPipeSize;
	}

	public void setInputConnectionAttemptCountTotal(int inputConnectionAttemptCountTotal) {
		this.inputConnectionAttemptCountTotal = inputConnectionAttemptCountTotal;
	}

	public void setInputConnectionFailureWaitTime(int inputConnectionFailureWaitTime) {
		this.inputConnectionFailureWaitTime = inputConnectionFailureWaitTime;
	}

	public void setOutputConnectionAttemptCountTotal(int outputConnectionAttemptCountTotal) {
		this.outputConnectionAttemptCountTotal = outputConnectionAttemptCountTotal;
	}

	public void setOutputConnectionFailureWaitTime(int outputConnectionFailureWaitTime) {
		this.outputConnectionFailureWaitTime = outputConnectionFailureWaitTime;
	}

	public void setKeepOutputPipeOpened(boolean keepOutputPipeOpened) {
		this.keepOutputPipeOpened = keepOutputPipeOpened;
	}
	
}
