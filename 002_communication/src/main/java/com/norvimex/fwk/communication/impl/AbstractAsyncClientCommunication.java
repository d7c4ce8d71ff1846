package com.norvimex.fwk.communication.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.IAsyncClientCommunication;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.io.impl.StreamBufferProvider;
import com.norvimex.fwk.interpreter.IInterpreterManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to create asynchronous clients.
 * Requires the definition of a createAsyncListenerWorkerContent() method, provided by all asynchronous inheritors.
 */
public abstract class AbstractAsyncClientCommunication extends AbstractCommunication implements IAsyncClientCommunication {
	
    /**
     * Default constructor.
     */
	public AbstractAsyncClientCommunication() {
		super();
	}

    /** 
     * Transforms the message with the writer interpreter manager and writes it
     * to the output stream of the listener worker.
     * 
     * @param _message Message <code>Object</code>
     * @throws CommunicationException Error while operating with network communication.
     */
	public void send(Object _message) throws CommunicationException{
		// isConnected() is true only while a worker exists, its run loop is active and it holds a
		// socket. Right after initialize() the worker thread may not have started yet, so an early
		// send fails here.
		if(isConnected()) {
			try{
				// Streams come from the worker's current socket, so a message goes over whatever
				// connection the worker last opened.
				StreamBufferProvider streamBufferProvider = new StreamBufferProvider(getInputStream(), getOutputStream());
				// The writer interpreter manager must return a byte[]. Any other result, and any
				// transform or write error, is rethrown as CommunicationException.
				byte[] outputMessage = (byte[])this.writerInterpreterManager.transform(_message);
				if(logger.isDebugEnabled()) {
					logger.debug("Message to send " + new String(outputMessage));
				}
				this.writer.writeMessage(outputMessage, streamBufferProvider);
				if(logger.isDebugEnabled()) {
					logger.debug("Message sent ok");
				}
			}
			catch(Exception _exception) {
				throw new CommunicationException(_exception);
			}
		}
		else {
			throw new CommunicationException("Can not send message because communication is not connected. " +
					"Please verify it first.");
		}
	}
	
	public void close() throws CommunicationException {
		this.shutDownConnections();
	}

	/**
	 * Initializes the BaseAsyncListenerWorkerContent class.
	 */
	public void initialize() {
		super.initialize();
		
		try {
            if (logger.isDebugEnabled()) {
                logger.debug(getName() + ": initialization invoked.");
            }  
	
	        // Only one worker is created, so calling initialize() again while a worker exists
	        // starts no second thread.
	        this.closeRequested = false;
	        if (this.asyncListenerWorkerContent == null) {
	        	this.createBaseAsyncListenerWorkerContent();
	        }
		} catch (Exception _exception) {
            // createBaseAsyncListenerWorkerContent logs its own failures rather than throwing. A
            // failed worker start does not reach this catch, and isClosed() stays true when the
            // worker cannot be built.
            throw new CommunicationException("Async communication cannot be initialized. " +
                    "Check configuration parameters.", _exception);
        }
	}

    /**
	 * Returns the output OutputStream used by the communication layer.
	 * 
	 * @return Output stream.
	 * @throws CommunicationException Error while operating with stream.
	 */
	public OutputStream getOutputStream() throws CommunicationException {
        // The worker is null before initialize(), after close(), and while a dead worker is being
        // replaced.
        if (this.asyncListenerWorkerContent == null) {
            throw new CommunicationException("OutputStream is null");
        }
		return this.asyncListenerWorkerContent.getOutputStream();
	}
	
    /**
	 * Returns the InputStream used by this class.
	 * 
	 * @return Input stream.
	 * @throws CommunicationException Error while operating with stream.
	 */
	public InputStream getInputStream() throws CommunicationException {
        if (this.asyncListenerWorkerContent == null) {
            throw new CommunicationException("InputStream is null");
        }
		return this.asyncListenerWorkerContent.getInputStream();
	}

	/**
	 * Returns the count of failed connections.
	 * 
	 * @return Failed connection count.
	 */
	public int getConnectionFailureCount() {
		return this.connectionFailureCount;
	}
	

	/**
	 * Sets the counts connection failures.
	 * 
	 * @param _iValue New connection failure count.
	 */
	public void setConnectionFailureCount(int _iValue) {
		this.connectionFailureCount = _iValue;
	}
	
	
	/**
	 * Adds the specified value to the current connection failure count.
	 * 
	 * @param _iValue Value to add.
	 */
	public void addConnectionFailureCount(int _iValue) {
		this.connectionFailureCount += _iValue;
	}
	
	/**
	 * Verifies if the AsyncListenerWorkerContent has an active connection to its server.
	 * 
	 * @return Flag indicating whether connection is active.
	 */
	public boolean isConnected() {
		try {
            // A null worker raises NullPointerException here, which is reported as not connected.
            return this.asyncListenerWorkerContent.isActive();
        }
        catch (Exception _exception) {
            return false;
        }
		
	}
	
	/**
	 * Removes the worker thread for the socket whose connection failed.
	 * @return false when the worker is not the current one, so it must not be replaced
	 */
	protected synchronized boolean removeListenerWorker(AbstractAsyncListenerWorkerContent _worker) {
		// The worker calls this from its own thread as it ends, just before creating its
		// replacement.
		// A worker that close() has detached is not replaced.
		if (this.asyncListenerWorkerContent != _worker) {
			return false;
		}
		this.asyncListenerWorkerContent = null;
		return true;
	}

	/**
	 * Creates a new Async Listener Worker Content object.
	 */
	protected synchronized void createBaseAsyncListenerWorkerContent() {
		// No worker is started once close() has been requested.
		if (this.closeRequested) {
			return;
		}
		try {
			if(logger.isDebugEnabled()) {
				logger.debug("Thread: "+Thread.currentThread().getName() 
						+ ": " + this.getName() + 
						": creating Async client listener . About to create connections...");
		        }
			
			// Assign before starting the thread so the stream getters and isConnected() can reach
			// the worker at once.
			this.asyncListenerWorkerContent =  this.createListenerWorker();
			Thread clientListenerWorker = new Thread(this.asyncListenerWorkerContent,"AsyncListenerWorkerContent");
			// Each worker calls back into this method when its run ends, so a worker that exits is
			// followed by a new one, unless close() has detached it.
			clientListenerWorker.start();
	        } catch (Exception _exception) {
	            logger.error("BaseAsyncListenerWorkerContent cannot be initialized.", _exception);
	        }
	}
	
	/**
	 * Creates a new Async Listener Worker Content object.
	 * @throws Exception Any exception.
	 */
	protected AbstractAsyncListenerWorkerContent createListenerWorker()  throws Exception {
		AbstractAsyncListenerWorkerContent _wsocket = createAsyncListenerWorkerContent(this, this.readerInterpreterManager, this.communicationListener);
        _wsocket.setResponseAsync(this.responseAsync);
        // Only one worker is held at a time, so its id is fixed at 0.
        _wsocket.setId(0);
        _wsocket.setConnectionRetryForever(this.connectionRetryForever);
        // The failure limit becomes the worker's retry count. With the default 0 and retry-forever
        // off, the worker makes no connection attempt and gives up at once.
        _wsocket.setMaxConnectionRetries(this.maxConnectionFailureCount);
        // These fields default to 0 here and overwrite the worker's own defaults of 10 ms and 5000
        // ms. If they are left unset, there is no pause between reads or between retries.
        _wsocket.setReadIntervalMillis(this.readIntervalMillis);
        _wsocket.setConnectionRetryIntervalMillis(this.connectionRetryIntervalMillis);
        return _wsocket;
	}
	
	/**
	 * Creates an AsyncListenerWorkerContent object specific to this type of AsyncClientCommunication.
	 * @param _asyncClientCommunication Async Client Communication.
     * @param _interpreterManager Interpreter.
     * @param communicationListener Async client communication listener.
	 * 
	 * @return Async Listener Content.
	 */
    protected abstract AbstractAsyncListenerWorkerContent createAsyncListenerWorkerContent(IAsyncClientCommunication _asyncClientCommunication, 
            IInterpreterManager _interpreterManager, ICommunicationListener communicationListener);

	
	/**
	 * Shut downs ListenerWorker.
	 *
	 */
	public void shutDownConnections() {
		// Detached first, so the worker that ends now is not replaced.
		AbstractAsyncListenerWorkerContent _worker;
		synchronized (this) {
			_worker = this.asyncListenerWorkerContent;
			this.asyncListenerWorkerContent = null;
			this.closeRequested = true;
		}
		
		if(_worker != null) {
			try{
				if(logger.isDebugEnabled()) {
					logger.debug("Thread: "+Thread.currentThread().getName() + ": Shutting down connection " + 
							_worker.getContentIdentificationString());
					// The exception is thrown and caught only to log the caller's stack trace at
					// debug level.
					try {
						throw new com.norvimex.fwk.communication.CommunicationException();
					}
					catch(CommunicationException _communicationException) {
						logger.debug("Stack Trace =  ",_communicationException);
					}
		        }
		        
		        // Stopping the worker closes its socket and clears its active flag, which ends its
		        // read loop.
		        _worker.shutdown();
	        }
			catch(Exception _exception) {
				if(logger.isDebugEnabled()) {
					logger.debug("An exception has ocurred",_exception);
				}
			}
	    }
		
	}
	
	/**
	 * Closes the listener worker sockets so that the worker reconnects.
	 * 
	 * @throws IOException Error while closing the sockets.
	 */
	public void reconnect() throws IOException {
		try{
			// Only the socket is closed and the worker stays active. Its pending read fails, and
			// its loop then opens a new connection.
			closeSockets();
		} catch(Exception _exception) {
			throw new IOException(
					new StringBuffer()
					.append("Communication: ")
					.append(getName())
					.append("- Error reconnecting. Inner exception: ")
					.append(_exception.getMessage())
					.toString());
		}
	}
	
	/**
	 * Closes ListenerWorker sockets
	 *
	 */
	private void closeSockets() {
		
		if(this.asyncListenerWorkerContent != null) {
			try{
				if(logger.isDebugEnabled()) {
					logger.debug("Thread: "+Thread.currentThread().getName() + ": Closing Sockets: " 
							+ this.asyncListenerWorkerContent.getContentIdentificationString());
		        }
		        
		        // Errors while closing are swallowed; shutdownConnection clears the socket
		        // reference regardless.
		        this.asyncListenerWorkerContent.shutdownConnection();
	        }
			catch(Exception _exception) {}
	    }
	}
	
    public boolean isConnectionRetryForever() {
        return connectionRetryForever;
    }

    public void setConnectionRetryForever(boolean connectionRetryForever) {
        this.connectionRetryForever = connectionRetryForever;
    }

    /**
     * @return Returns the connectionRetryInterval.
     */
    public int getConnectionRetryInterval() {
        return connectionRetryInterval;
    }
    /**
     * @param connectionRetryInterval The connectionRetryInterval to set.
     */
    public void setConnectionRetryInterval(int connectionRetryInterval) {
        this.connectionRetryInterval = connectionRetryInterval;
    }
    
    public int getConnectionRetryIntervalMillis() {
		return connectionRetryIntervalMillis;
	}

	public void setConnectionRetryIntervalMillis(int connectionRetryIntervalMillis) {
		this.connectionRetryIntervalMillis = connectionRetryIntervalMillis;
	}

    public int getReadIntervalMillis() {
		return readIntervalMillis;
	}

	public void setReadIntervalMillis(int readIntervalMillis) {
		this.readIntervalMillis = readIntervalMillis;
	}

	public boolean isResponseAsync() {
        return responseAsync;
    }

    public void setResponseAsync(boolean responseAsync) {
        this.responseAsync = responseAsync;
    }

    public void setRetryCount(int _iRetryCount) {
        this.retryCount = _iRetryCount;
    }
    
    public int getRetryCount() {
        return this.retryCount;
    }
    
    /*
     * (non-Javadoc)
     * --- IClientCommunication ---
     * @see com.norvimex.fwk.communication.IClientCommunication#getMaxConnectionFailureCount()
     */
	public int getMaxConnectionFailureCount() {
		return this.maxConnectionFailureCount;
	}

	/*
	 * (non-Javadoc)
     * @see com.norvimex.fwk.communication.IClientCommunication#setMaxConnectionFailureCount(int)
	 */
	public void setMaxConnectionFailureCount(int _iValue) {
		this.maxConnectionFailureCount = _iValue;	
	}

	/*
	 * (non-Javadoc)
	 * @see com.norvimex.fwk.communication.IClientCommunication#getRetrySleep()
	 */
	public int getRetrySleep() {
		return 0;
	}

	public void setRetrySleep(int _iValue) {
		this.retrySleep = _iValue;	
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.norvimex.fwk.communication.IClientCommunication#getHostName()
	 */
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String _hostName) {
		this.hostName = _hostName;
	}
	
    /**
     * @return Returns the communicationListener.
     */
    public ICommunicationListener getCommunicationListener() {
        return communicationListener;
    }

    /**
     * @param communicationListener The communicationListener to set.
     */
    public void setCommunicationListener(
            ICommunicationListener communicationListener) {
        this.communicationListener = communicationListener;
    }

    public boolean isClosed() {
        // Also true before initialize() and in the short window between a worker ending and its
        // replacement being set.
        return asyncListenerWorkerContent == null;
    }

    protected ICommunicationListener communicationListener = null;
    final static Logger logger = LoggerFactory.getLogger(AbstractAsyncClientCommunication.class);
    protected int connectionFailureCount = 0;
    protected int maxConnectionFailureCount = 0;
	protected int retryCount = 0;
	protected int retrySleep;
    protected boolean connectionRetryForever;
    protected boolean responseAsync;
    protected int readIntervalMillis;
    protected int connectionRetryIntervalMillis;
    private int connectionRetryInterval;
    private String hostName;
    
    private AbstractAsyncListenerWorkerContent asyncListenerWorkerContent = null;
    private volatile boolean closeRequested = false;
}
