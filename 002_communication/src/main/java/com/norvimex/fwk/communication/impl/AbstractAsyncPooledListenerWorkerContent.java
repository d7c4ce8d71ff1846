/*
 * Runs one pooled socket connection on a thread-pool thread in a loop: connect with retries, read
 * a message, decode it with the read interpreter manager, hand it to the communication listener,
 * sleep and repeat. A read error closes only the socket, so the loop reconnects; shutdown clears
 * the active flag, so the loop ends. When work() returns, or when the pool reports a dying thread,
 * the worker removes itself from its AbstractAsyncPooledClientCommunication and asks it for a
 * replacement. Subclasses supply the socket through createSocketQualifier and react to each
 * connect and disconnect through notifyConnection and notifyDisconnection.
 */
package com.norvimex.fwk.communication.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.IAsyncClientCommunication;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.io.IReader;
import com.norvimex.fwk.communication.io.impl.StreamBufferProvider;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.threading.IWorkerContent;
import com.norvimex.fwk.threading.WorkerContentException;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract implementation of the IWorkerContent interface. 
 * It keeps a socket connection open, reads incoming messages and hands them to the communication listener.
 */
public abstract class AbstractAsyncPooledListenerWorkerContent implements IWorkerContent {
	
	/**
	 * The current socket, or null when disconnected; a non-null value is all that isConnected
	 * tests. Volatile because send threads read it while the read loop and shutdown replace it.
	 */
	protected volatile ISocket socketQualifier = null;
	/**
	 * Buffered streams of the current socket; null while there is no socket.
	 */
	protected volatile StreamBufferProvider streamBufferProvider = null;
	protected static Logger logger = LoggerFactory.getLogger(AbstractAsyncPooledListenerWorkerContent.class);
	protected boolean responseAsync = false;
	protected int id;
	/**
	 * Attempt limit for connectWithRetry when connectionRetryForever is false;
	 * createListenerWorker overwrites these defaults from the communication's settings.
	 */
	protected int maxConnectionRetries = 3;
	protected boolean connectionRetryForever = false;	
	protected int readIntervalMillis = 10;
	protected int connectionRetryIntervalMillis = 5000;
	/**
	 * Set by work() and cleared only by shutdown; the read loop and the connect loop both stop
	 * once it is false.
	 */
	protected volatile boolean active;	
	protected IAsyncClientCommunication asyncClientCommunication;
	/**
	 * Copied from active when the object is built, so it starts false.
	 */
	protected boolean bPostActive = active;		
	protected IInterpreterManager readInterpreterManager;
	protected ICommunicationListener communicationListener = null;
	
	protected AbstractAsyncPooledListenerWorkerContent() {}
	
	protected AbstractAsyncPooledListenerWorkerContent(
			IAsyncClientCommunication _asyncClientCommunication,
			IInterpreterManager _readInterpreterManager,
			ICommunicationListener communicationListener) {
		this.asyncClientCommunication = _asyncClientCommunication;
		this.readInterpreterManager = _readInterpreterManager;
		this.communicationListener = communicationListener;
	}

	/**
	 * work method: reads messages until the worker stops, then replaces
	 * this worker with a new one in the owning communication.
	 */
	public void work() throws WorkerContentException {
		// Set before the loop starts, because both performWork's loop condition and
		// connectWithRetry require it.
		this.active = true;
		try {			
			performWork();
		} catch (CommunicationException communicationException) {			
			logger.error("An exception has ocurred while performing work.", communicationException);
		} finally {
			// The owning communication must be an AbstractAsyncPooledClientCommunication. Every
			// exit from work(), including a normal stop, removes this worker and starts a
			// replacement, unless close() has already removed it.
			AbstractAsyncPooledClientCommunication _baseAsyncClientCommunication = 
				(AbstractAsyncPooledClientCommunication) this.asyncClientCommunication;
			if (_baseAsyncClientCommunication.removeListenerWorker(this))
				_baseAsyncClientCommunication.createBaseAsyncListenerWorkerContent();
		}
	}

	protected void performWork() throws CommunicationException {			
		try {
			// connectWithRetry returns true at once while a socket is open, so the iteration after
			// a read failure nulls the socket reconnects. It returns false when retries run out or
			// active is cleared, which ends the loop.
			while (this.active && connectWithRetry()) {
					
				// Kept while the socket lives, so bytes already buffered for the next message are not lost.
				if (this.streamBufferProvider == null)
					this.streamBufferProvider = new StreamBufferProvider(getInputStream(), getOutputStream());
				
				// Read messages until we fail
				try {
					IReader _reader = 
						((AbstractCommunication) this.asyncClientCommunication).
							getReader();
					// The reader comes from the owning communication, which must be an
					// AbstractCommunication. A null result skips decoding and delivery, and the
					// loop just sleeps.
					byte[] responseMessage = _reader.readMessage(this.streamBufferProvider);
										
					if (responseMessage != null) {
						if (logger.isDebugEnabled()) {
							logger.debug(getContentIdentificationString() 
							+" - Server response: " + new String(responseMessage));
						}
						Object responseObject = null;
						responseObject = getReadInterpreterManager().transform(responseMessage);						
						
						// Hand the decoded message to the listener
						communicationListener.messageReceived(responseObject);
						
					}
				} catch (Exception _exception) {
					if (this.active) {
						// Exception encountered reading
						logger.warn("Thread: " + Thread.currentThread().getName() + ": " +
							"An error has ocurred on: "
							+ getContentIdentificationString()
							+ "... will shutdown and attempt reconnection. Inner exception: "
							+ _exception.getMessage());	
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("Closing down connection on: " + getContentIdentificationString());
						}						
					}
					// While active is still set, the next iteration reconnects; after shutdown,
					// the loop condition fails and the worker ends.
					shutdownConnection(); // force a reconnect or deactivate
				}
				// Sleep a while before the next read
				try {
					// Applies after every read attempt, successful or not, so each connection
					// handles at most one message per interval plus read time.
					Thread.sleep(this.readIntervalMillis);
				} catch (InterruptedException e) {
					// An interrupt ends the loop as a CommunicationException, which work() logs.
					throw new CommunicationException("Interrumped while waiting 'readIntervalMillis'", e);
				}
			}//while
		} finally {
			// Runs on every exit, so the socket is closed and active is false before work() asks
			// for a replacement.
			shutdown();
		}
	}	
	/**
	 * shutdown method: Force shutdown, the caller must remove this instance from
	 * 	the calling pool. Once this method has been invoked, the listener may do 
	 * 	nothing but die. 
	 */
	public synchronized void shutdown() {
		// active is cleared first, so the read loop can't reconnect.
		this.active = false;
		shutdownConnection();
	}
	// Shutdown the current connection 
	protected synchronized void shutdownConnection() {
		try {
			if (this.socketQualifier != null) {
				// Each stream is closed on its own and its errors are ignored, so a failure on one
				// does not stop the socket itself from being closed.
				try {
					this.socketQualifier.getInputStream().close();
				} catch (Exception e) {
				}
				try {
					this.socketQualifier.getOutputStream().close();						
				} catch (Exception e) {
				}
				this.socketQualifier.close();
			}
		} catch (Exception _e) {
			// This may fail silently
		} finally {
			// Cleared even if closing failed, so isConnected reports false and the next loop
			// iteration builds a new socket and a new buffer provider.
			this.socketQualifier = null;
			this.streamBufferProvider = null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Thread: " + Thread.currentThread().getName() + 
				": " + getContentIdentificationString() + " was shutdown.");
		}
		// Called on every invocation, including when no socket was open, as happens after each
		// failed connect attempt.
		notifyDisconnection();		
	}
	
	/**
	 * Stops the worker and asks for a replacement, like the finally block in work().
	 * removeListenerWorker returns true only for the call that removed this worker, so if both
	 * paths run, only one replacement starts.
	 */
	public boolean handleExceptionBeforeWorkerDeath(Exception _exception) {
		logger.error("Shut down signaled by thread pool before thread death due to exception in work()", _exception);		
		shutdown();
		
		AbstractAsyncPooledClientCommunication _baseAsyncClientCommunication = 
			(AbstractAsyncPooledClientCommunication) this.asyncClientCommunication;
		if (_baseAsyncClientCommunication.removeListenerWorker(this))
			_baseAsyncClientCommunication.createBaseAsyncListenerWorkerContent();		
		return true;
	}
	
	/**
	 * Returns true at once when a socket is already set. Otherwise retryCounter-- > 0 tests before
	 * decrementing: with maxConnectionRetries 3 it makes 3 attempts and logs 2, 1 and 0 remaining;
	 * with 0 it makes none. With connectionRetryForever the counter is skipped by short-circuit
	 * evaluation, so only shutdown or an interrupt stops the loop.
	 */
	protected boolean connectWithRetry() {
		int retryCounter = this.maxConnectionRetries;
		if(isConnected()){			
			return true;
		}
		while (this.active && (this.connectionRetryForever || (retryCounter-- > 0))) {
			try {				
				// If notifyConnection throws, the socket already assigned here is closed by
				// shutdownConnection on the catch path below.
				this.socketQualifier = createSocketQualifier();
				notifyConnection();
				if (logger.isDebugEnabled()) {						
					logger.debug("Thread: " + Thread.currentThread().getName() + 
						": " + getContentIdentificationString() + " connected");
				}
				return true;
			} catch (Exception _exception) {
				if (logger.isDebugEnabled()) {
					logger.debug("An exception has ocurred.", _exception);
				}
				if (this.connectionRetryForever) {
					logger.error("Connect failed: "
							+ getContentIdentificationString()
							+ ". Retry is set forever. Error Message: "
							+ _exception.getMessage());	
				} else {
					logger.error("Connect failed: "
							+ getContentIdentificationString()
							+ ". Remaining connection attempts before aborting: "
							+ retryCounter + " Error Message: "
							+ _exception.getMessage());
				}
				try {
					Thread.sleep(this.connectionRetryIntervalMillis);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and gives up; the finally block still runs
					// shutdownConnection before the break takes effect.
					Thread.currentThread().interrupt();
					break;
				} finally {
					// Runs after every failed attempt, so notifyDisconnection follows each
					// failure.
					shutdownConnection();
				}
			}
		}

		// Reached when retries are exhausted, on interrupt, or when active is cleared, including
		// when the loop never ran at all.
		logger.error("Aborting connection attempts on: "
					+ getContentIdentificationString());
		return false;
	}
	
	public abstract ISocket createSocketQualifier() throws Exception;

	public InputStream getInputStream() throws CommunicationException{
		InputStream _inputStream = null;
		try {
			// With no socket, this access throws, and the error is reported as a
			// CommunicationException.
			_inputStream = this.socketQualifier.getInputStream();
		}catch (Exception e) {
			throw new CommunicationException("Connection failure while getting input stream", e);
		}
		return _inputStream;
	}
	public OutputStream getOutputStream() throws CommunicationException{
		OutputStream _outputStream = null;
		try {
			_outputStream = this.socketQualifier.getOutputStream();
		} catch (Exception e) {
			throw new CommunicationException("Connection failure while getting output stream", e);
		}
		return _outputStream;
	}
		
	private boolean isConnected() {
		//TODO: realize a deeper test if possible
		return (this.socketQualifier != null);
	}

	/**
	 * Reads both values under the same monitor as shutdown and shutdownConnection, so it never
	 * observes the state between clearing active and releasing the socket.
	 */
	public synchronized boolean isActive() {
		boolean _connected = isConnected();
		if (logger.isDebugEnabled()) {
			logger.debug(getContentIdentificationString() 
				+ "- Activity query: socket="
				+ (_connected ? "up" : "down")
				+ "; activity flag= " + this.active);
		}
		return (this.active && _connected);
	}
	/**
	 * Called after the connection has been shut down.
	 */
	public abstract void notifyDisconnection();
	/**
	 * Called after a new socket has been created.
	 */
	public abstract void notifyConnection();		
		
	
	public IAsyncClientCommunication getAsyncClientCommunication() {
		return asyncClientCommunication;
	}

	
	public boolean isConnectionRetryForever() {
		return this.connectionRetryForever;
	}
	public void setConnectionRetryForever(boolean _retryForever) {
		this.connectionRetryForever = _retryForever;
	}
	public int getConnectionRetryIntervalMillis() {
		return this.connectionRetryIntervalMillis;
	}
	public int getId() {
		return this.id;
	}
	
	public int getMaxConnectionRetries() {
		return this.maxConnectionRetries;
	}		
	
	public int getReadIntervalMillis() {
		return this.readIntervalMillis;
	}
	public boolean isResponseAsync() {
		return this.responseAsync;
	}
	public void setResponseAsync(boolean b) {
		this.responseAsync = b;
	}
	public void setId(int _id) {
		this.id = _id;
	}
	
	public void setMaxConnectionRetries(int _retries) {
		this.maxConnectionRetries = _retries;
	}
	
	public void setReadIntervalMillis(int _readIntervalTime) {
		this.readIntervalMillis = _readIntervalTime;
	}
	
	public void setConnectionRetryIntervalMillis(
			int _retryIntervalTime) {
		this.connectionRetryIntervalMillis = _retryIntervalTime;
	}
	
	public IInterpreterManager getReadInterpreterManagerName() {
		return this.readInterpreterManager;
	}
	
	public void setReadInterpreterManager(IInterpreterManager readInterpreterManager) {
		this.readInterpreterManager = readInterpreterManager;
	}
	
	public ICommunicationListener getCommunicationListener() {
		return communicationListener;
	}

	public void setCommunicationListener(ICommunicationListener communicationListener) {
		this.communicationListener = communicationListener;
	}
	
	public IInterpreterManager getReadInterpreterManager() {
		return this.readInterpreterManager;
	}	
}
