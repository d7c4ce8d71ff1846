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
 *    This class is specific to AsyncClinet Communication types. 
 * It takes care of the processing of the input stream
 * listening for new input. It is part of the client side of a client-server communication but hosts information for the server into
 * it.
 */
public abstract class AbstractAsyncListenerWorkerContent 
implements IWorkerContent, Runnable {
    
	/**
	 * Listener connection soket object.
	 */
	protected volatile ISocket	socketQualifier						= null;

	/**
	 * Buffered streams of the current socket; null while there is no socket.
	 */
	protected volatile StreamBufferProvider streamBufferProvider = null;

    /**
	 * Logger instance
	 */
    protected static Logger	logger							= LoggerFactory.getLogger(AbstractAsyncListenerWorkerContent.class);
	
	/**
	 * Response flag.
	 * Indicates if asynchronous call 
     * invocation will send response back
     * or not.
	 */
	protected boolean		responseAsync			= false;
	
	/**
	 * ID of the worker.
	 */
	protected int			id;
	
	/**
	 * Connection Reintento de Conexion Maximo
	 */
	protected int			maxConnectionRetries				= 3;

    /**
     * Flag indicating if retries for connection will be performed for ever
     */
	protected boolean       connectionRetryForever              = false;
	
	/**
	 * Tiempo de intervalo de lectura.
	 */
	protected int			readIntervalMillis					= 10;
	
	/**
	 * Tiempo de intervalo de reintento de conexion.
	 */
	protected int			connectionRetryIntervalMillis		= 5000;
	
	/**
	 * Flag indicando si el contenido debe continuar corriendo o quedarse inactivo.
	 */
	protected volatile boolean		active;
	
	/**
	 * Reference to a BaseAsyncClientCommunication layer.
	 */
	protected IAsyncClientCommunication asyncClientCommunication;
	
    /**
	 * Valor del flag active al momento de crear el contenido.
	 */
	protected boolean		bPostActive					    = active;
	
        /**
	 * Interpreter to use when receiving a message.
	 */
	protected IInterpreterManager readInterpreterManager;
	
	/**
	 * Listener of the communication.
	 */
	protected ICommunicationListener communicationListener = null;
    
    /**
     * AbstractAsyncListenerWorkerContent constructor method
     */
    protected AbstractAsyncListenerWorkerContent() {
    	super();
    }
	
	/**
	 * AbstractAsyncListenerWorkerContent constructor method
	 * @param _asyncClientCommunication BaseAsyncClientCommunication
     * @param _readInterpreterManager interpreter manager for read operation
	 * @param communicationListener Listener of the communication
	 */
	protected AbstractAsyncListenerWorkerContent(IAsyncClientCommunication _asyncClientCommunication, IInterpreterManager _readInterpreterManager, ICommunicationListener communicationListener) {
		super();
		// The owner must be an AbstractAsyncClientCommunication. work() and
		// handleExceptionBeforeWorkerDeath cast to it to get the reader and to start a replacement
		// worker.
		this.asyncClientCommunication = _asyncClientCommunication;
		this.readInterpreterManager = _readInterpreterManager;
		this.communicationListener = communicationListener;
	}
	   
	/**
     * Implements Runnable.run().
     * To avoid unchecked exceptions, invokes work().
     */
	public void run() {
		try {
			// Exceptions escaping work() go to handleExceptionBeforeWorkerDeath, which shuts down
			// and starts a replacement worker.
			work();
		}
		catch (Exception e) {
			handleExceptionBeforeWorkerDeath(e);
		}
	}
	
    /*
     * (non-Javadoc)
     * @see com.norvimex.fwk.threading.IWorkerContent#work()
     */
	public void work() throws WorkerContentException {
		// Set on the worker thread, so isActive() stays false until this thread has started and a
		// socket is open.
		this.active	= true;
		try {
			// Whether performWork returns or throws, the finally below detaches this worker from
			// its owner and starts a fresh worker thread, unless close() has detached it already.
			this.performWork();
		}catch(CommunicationException communicationException) {
			logger.error("An exception has ocurred while performing work.",communicationException);
		} finally {
			// A worker that close() has detached is not replaced.
			if (((AbstractAsyncClientCommunication)asyncClientCommunication).removeListenerWorker(this))
				((AbstractAsyncClientCommunication)asyncClientCommunication).createBaseAsyncListenerWorkerContent();
		}
	}
	
    /**
     * @throws CommunicationException
     * 
     * Perform the reading of the received messages.
     */
	    protected void performWork() throws CommunicationException {
	        try {
	            // The loop ends once shutdown clears active or connectWithRetry gives up. An
	            // existing socket is reused without reconnecting.
	            while (this.active && this.connectWithRetry()) {
				    // Kept while the socket lives, so bytes already buffered for the next message are not lost.
				    if (this.streamBufferProvider == null)
				    	this.streamBufferProvider = new StreamBufferProvider(this.getInputStream(), this.getOutputStream());
				    
				    try {
						IReader _reader = ((AbstractAsyncClientCommunication)asyncClientCommunication).getReader();
						// A null result means nothing was read on this pass, and nothing is
						// delivered.
						byte[] responseMessage = _reader.readMessage(this.streamBufferProvider);
						if (responseMessage != null) {
							/** @todo use a status flag to tell if anything was actually received */
							if(logger.isDebugEnabled()) {
								logger.debug(this.getContentIdentificationString() + " - Server response: " + new String(responseMessage));
							}
							
							Object responseObject = null;
							responseObject = this.getReadInterpreterManager().transform(responseMessage);
							// The listener must be set. A missing listener, like any interpreter
							// or listener error, lands in the catch below and drops the
							// connection.
							this.communicationListener.messageReceived(responseObject);
							
				        }
				    }
				    catch(Exception _exception) {
				    	// When active is already false, the error comes from a shutdown in
				    	// progress, so it is only logged at debug level.
				    	if(this.active) {
				    		logger.warn("Thread: " + Thread.currentThread().getName() + ": " + "An error has ocurred on: " + 
				    				this.getContentIdentificationString() + "... will shutdown and attempt reconnection. Inner exception: "
				    				+ _exception.getMessage());
				    	}
				   	else if (logger.isDebugEnabled()) {
				   		logger.debug("Closing down connection on: " + 
				   				this.getContentIdentificationString());
				   	}
					// Closing the socket here makes the next loop pass reconnect through
					// connectWithRetry.
					shutdownConnection();
	            }
		          
	            /* sleep para evitar que use demasiado procesamiento */
		          try {
		            // Pauses after every pass, even after a delivered message, to keep the loop
		            // from spinning. An interrupt ends the loop through the exception below.
		            Thread.sleep(readIntervalMillis);
		          } catch (InterruptedException e) {
		        	  throw new CommunicationException("Interrumped while waiting 'readIntervalMillis'", e);
		          }
	        }
	      }
	        finally  {
	        	// Runs on every exit, so active is false and the socket closed before work()
	        	// replaces this worker.
	        	shutdown();
	        }
	    }
		
		/*
		 * (non-Javadoc)
		 * @see com.norvimex.fwk.threading.IWorkerContent#shutdown()
		 */
		public synchronized void shutdown() {
			// Synchronized with isActive() so a status query sees the state either before or after
			// the whole shutdown. active is cleared first, so the read loop can't reconnect.
			this.active	= false;
			shutdownConnection();
		}
	    
	    /**
	     * Cierra las conexiones sockets.
	     */
	    protected synchronized void shutdownConnection() {
	    	try {
	        	// Each stream is closed in its own try so that one failure does not skip closing
	        	// the others.
	        	if(socketQualifier != null) {
	        		try{ this.socketQualifier.getInputStream().close();}catch(Exception _e){}
	    			try{ this.socketQualifier.getOutputStream().close();}catch(Exception _e){}
	        		this.socketQualifier.close();
	        	}
	        }
	        catch (Exception _e) {
	            
			}
	        finally {
	        	// Cleared even when closing fails, so isConnected() turns false and the next
	        	// connectWithRetry opens a new socket.
	        	this.socketQualifier	= null;
	        	this.streamBufferProvider = null;
	        }
	        
	        if(logger.isDebugEnabled()) {
	            logger.debug("Thread: "+ Thread.currentThread().getName() + ": "
	            		+ this.getContentIdentificationString() + " was shutdown.");
	          }
	        
	        // Called on every invocation, even when no socket was open, such as after each failed
	        // connect attempt.
	        this.notifyDisconnection();
	    }
		
	
		/* 
		 * (non-Javadoc)
		 * @see com.norvimex.fwk.threading.IWorkerContent#handleExceptionBeforeWorkerDeath(java.lang.Exception)
		 */
		public boolean handleExceptionBeforeWorkerDeath(Exception _exception) {
			logger.error("Shut down signaled by thread pool before thread death due to exception in work()", _exception);
			this.shutdown();
			// A worker that close() has detached is not replaced.
			if (((AbstractAsyncClientCommunication)asyncClientCommunication).removeListenerWorker(this))
				((AbstractAsyncClientCommunication)asyncClientCommunication).createBaseAsyncListenerWorkerContent();
			// Always reports the exception as handled.
			return true;
		}
		
	    /**
	     * Connects to a remote server and perform retries until
	     * it connect with the remote broker.
	     * 
	     * @return Connect status boolean
	     */
	    protected boolean connectWithRetry() {
	        // Example: with 3 retries and retry-forever off, the test retryCounter-- > 0 passes
	        // for 3, 2 and 1. That gives three attempts, whose failure logs show 2, 1 and 0
	        // remaining. A value of 0 or less gives no attempt.
	        int retryCounter = this.maxConnectionRetries;
			
	        /* 
	         * Quick check: an existing connection is reused.
	         */
	        if(isConnected()) {
	            return true;
	        }
	        
			// With retry-forever on, only a shutdown that clears active, or an interrupt during
			// the retry wait, ends this loop.
			while (active && (connectionRetryForever || retryCounter-- > 0)) {
				try {
			        // The socket is stored before notifyConnection; if that call throws, the catch
			        // closes the socket again.
			        this.socketQualifier	= this.createSocketQualifier();
			        
	                this.notifyConnection();  
					
			        if(logger.isDebugEnabled()) {
			            logger.debug("Thread: "+Thread.currentThread().getName() + ": "
			            		+ this.getContentIdentificationString() + " connected");
			        }
			        
			        return true;
				}
				catch(Exception _exception) {
				    if(logger.isDebugEnabled()) {
				        logger.debug("An exception has ocurred.", _exception);
				    }
				    
		            if(connectionRetryForever) {
		                logger.error("Connect failed: " + 
		                		this.getContentIdentificationString() +
		                		". Retry is set forever. Error Message: " + _exception.getMessage());
		            } else {
		                logger.error("Connect failed: " + 
		                		this.getContentIdentificationString() +
		                		". Remaining connection attempts before aborting: " + 
								retryCounter
		                		+ " Error Message: " + _exception.getMessage());
		            }
						/* Wait for some time to allow server to be up */
		                  try {
		            	  // An interrupt during this wait ends the attempts, keeping the interrupt status.
		            	  Thread.sleep(this.connectionRetryIntervalMillis);
		                  } catch (InterruptedException _interruptedException) {
			            	  Thread.currentThread().interrupt();
			            	  break;
			              } finally {
			            	  // Clears any partly created socket and notifies disconnection after
			            	  // each failed attempt.
			            	  this.shutdownConnection();
			              }
				}
			}
			
	      // Also reached without any attempt when active is already false.
	      logger.error("Aborting connection attempts on: " + 
	    		  this.getContentIdentificationString());
	        
	      return false;
	    }
		
	/**
	 * Crea un nuevo socket, client socket o message listener dependiendo del caso.
	 * @return ISocket Nuevo socket.
	 * @throws Exception Cualquier exception.
	 */
    public abstract ISocket createSocketQualifier() throws Exception;

	
	/**
	 * Gets the InputSteam
	 * @return InputStream
	 * @throws CommunicationException
	 * 
	 * Obtiene el InputStream del ISocket que sirve para recibir informacion.
	 */
	public InputStream getInputStream() throws CommunicationException {
        InputStream _inputStream = null;
	    try {
	        // A null socket raises NullPointerException here, which becomes a
	        // CommunicationException.
	        _inputStream = this.socketQualifier.getInputStream();
	    }
	    catch(Exception e) {
        	throw new CommunicationException("Connection failure while getting input stream", e);
	    }
		
	    return _inputStream;
	}
	/**
	 * Gets the OutputSteam
	 * @return OutputStream
	 * @throws CommunicationException
	 * 
	 * Obtiene el OutputStream del ISocket que sirve para enviar informacion.
	 */
	public OutputStream getOutputStream() throws CommunicationException {
		OutputStream _outputStream = null;
		try{
			_outputStream = this.socketQualifier.getOutputStream();
		}
		catch(Exception e) {
			throw new CommunicationException("Connection failure while getting output stream", e);
		}
		return _outputStream;
	}

	/**
	 * Tests the connectivity status of this content
	 * @return boolean flag indicating the status
	 */
	private boolean isConnected() {
	    return this.socketQualifier != null;
	}
	
	/**
	 * Returns a flag indicating the content status.  If true, the content is active.
	 * If false, the content is inactive.
	 * 
	 * @return boolean flag
	 */
	public synchronized boolean isActive() {
		boolean _connected = isConnected();
		
		if(logger.isDebugEnabled()) {
	            logger.debug(this.getContentIdentificationString() + 
	            		"- Activity query: socket=" + 
	            		(_connected ? "up" : "down") + 
	            		"; activity flag= " + 
	            		this.active);
		}
		
		// Both are needed, because active stays true between reconnects even while no socket is
		// open.
		return this.active && _connected;
	}
	
	
	/**
	 * Notifies the handler to which this content is attached of a thread failure
	 */
	public abstract void notifyDisconnection();
	
	/**
	 * Notifies the handler to which this content is attached that this content is associated
	 * with a valid connection
	 */
	public abstract void notifyConnection();
	
	/**
	 * Returns the AsyncClientCommunication that contains this AsyncListenerWorkerContent
	 * @return BaseAsyncClientCommunication
	 */
	public IAsyncClientCommunication getAsyncClientCommunication() {
		return this.asyncClientCommunication;
	}
	
	public boolean isConnectionRetryForever() {
		return connectionRetryForever;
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
		return readIntervalMillis;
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
    
	public void setReadIntervalMillis(int intervalTime) {
		readIntervalMillis = intervalTime;
	}

    public void setConnectionRetryIntervalMillis(int _retryIntervalTime) {
        this.connectionRetryIntervalMillis = _retryIntervalTime;
    }
	
    /**
     * @return Returns read interpreter manager.
     */
    public IInterpreterManager getReadInterpreterManagerName() {
        return readInterpreterManager;
    }
    
    /**
     * @param readInterpreterManager
     *            The readInterpreterManager to set.
     */
    public void setReadInterpreterManager(IInterpreterManager readInterpreterManager) {
        this.readInterpreterManager = readInterpreterManager;
    }
    
    /**
     * @return Returns the communicationListener.
     */
    public ICommunicationListener getCommunicationListener() {
        return this.communicationListener;
    }

    /**
     * @param communicationListener The communicationListener to set.
     */
    public void setCommunicationListener(
            ICommunicationListener communicationListener) {
        this.communicationListener = communicationListener;
    }
    
    /**
     * @return Reads interpreter manager.
     */
	public IInterpreterManager getReadInterpreterManager() {
		return readInterpreterManager;
	}
}
