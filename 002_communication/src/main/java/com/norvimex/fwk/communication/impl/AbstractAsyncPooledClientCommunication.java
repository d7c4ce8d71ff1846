/*
 * Keeps a fixed-size pool of listener workers for one asynchronous client connection and spreads
 * outgoing messages across them. initialize builds maxLiveConnections workers under the class-wide
 * lock and runs each one on the injected thread pool. send, isConnected and the stream getters
 * each pick one worker at random through select. When a worker stops, it calls back into
 * removeListenerWorker and createBaseAsyncListenerWorkerContent, so the pool refills itself until
 * shutDownConnections sets listenerLists to null. That null list is the closed state that isClosed
 * reports, and it is what lets the next initialize build a new pool; setters must run before
 * initialize, because createListenerWorker copies their values into each new worker.
 */
package com.norvimex.fwk.communication.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.IAsyncClientCommunication;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.io.impl.StreamBufferProvider;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.threading.IThreadPool;
import com.norvimex.fwk.threading.ThreadCreationLimitExceededException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAsyncPooledClientCommunication
		extends AbstractCommunication implements IAsyncClientCommunication, IThreadPooledCommunication {
	
	/**
	 * Handed to every worker that is created; each worker passes every decoded incoming message to
	 * it.
	 */
	protected ICommunicationListener communicationListener = null;
	/**
	 * Synchronized list of live workers. It is null before initialize and after
	 * shutDownConnections, and that null is the only closed marker.
	 */
	protected List listenerLists = null;
	/**
	 * Highest id given to a replacement worker; nextListenerWorkerId first raises it past the
	 * range of the initial ids.
	 */
	protected int lastId = 0;	
	static final Logger logger = LoggerFactory.getLogger(AbstractAsyncPooledClientCommunication.class);
	//to determine how many times an attempt to connect has failed already.
	protected int connectionFailureCount = 0;
	//the maximum allowed connection failure attempts of each listener worker.
	protected int maxConnectionFailureCount = 0;	
	protected int retryCount = 0;
	protected int retrySleep;

	/**
	 * Pool size used by createConnections and as the index range in select; replacing workers
	 * later does not change it.
	 */
	protected int maxLiveConnections;	
	protected boolean connectionRetryForever;
	protected boolean responseAsync;
	protected int readIntervalMillis;
	protected int connectionRetryIntervalMillis;
	/**
	 * Static, so every instance of every subclass shares this one monitor; it serializes
	 * initialize and reconnect across all of them.
	 */
	protected static Object lock = new Object();
	private int connectionRetryInterval;
	private IThreadPool threadPool;
    private String hostName;

	/**
	 * send method: transforms the message and writes it through the streams
	 * of a randomly selected listener worker.
	 */
	public void send(Object _message) throws CommunicationException {
		AbstractAsyncPooledListenerWorkerContent _lworker = null;
		boolean _connected;
		// A failing select, such as a closed pool or an index past the current list size, counts
		// as not connected, just like an inactive worker.
		try {
			_lworker = this.select();
			_connected = _lworker.isActive();
		} catch (Exception _exception) {
			_connected = false;
		}
		if(_connected){
			try{										
				// Both streams belong to the worker whose state was checked above.
				StreamBufferProvider streamBufferProvider = 
						new StreamBufferProvider(_lworker.getInputStream(), _lworker.getOutputStream());
				// The writer interpreter manager must return a byte array; any other type fails
				// the cast and surfaces as a CommunicationException.
				byte[] outputMessage = (byte[])this.writerInterpreterManager.transform(_message);				
	
				if (logger.isDebugEnabled()) {
					logger.debug("Message to send " + new String(outputMessage));
				}
				writer.writeMessage(outputMessage,streamBufferProvider);	
				
				if(logger.isDebugEnabled()){
					logger.debug("Message sent ok");
				}				
			}catch (Exception _exception) {
				throw new CommunicationException(_exception);
			}
		}else{
			throw new CommunicationException("Can not send message because communication is not connected. Please verify it first.");
		}
	}
	/**
	 * Close the stream of connections
	 * @throws CommunicationException
	 */
	public void close() throws CommunicationException {
		shutDownConnections();
	}
	
	public void initialize() {
       	super.initialize();
       	
       	try {
       		// The null check and the build share the class-wide lock, so concurrent initialize
       		// calls create the pool once; a call on an already open pool does nothing.
       		synchronized(lock) {
				if (logger.isDebugEnabled()) {
		               logger.debug(getName() + ": initialization invoked.");
		        }
				if (listenerLists == null) {
					if (logger.isDebugEnabled()) {
		               	String _debugMessage =
		               		"Thread: " + Thread.currentThread().getName()
		               		+ ": " + getName()
		               		+ ": a connection list entry does not exist. About to create connections...";
		                logger.debug(_debugMessage);
					}
					createConnections();
				}	
       		}
		} catch (Exception _exception) {		
			// This also covers thread-pool exhaustion from createConnections, which shuts down the
			// workers it had already started before rethrowing.
			throw new CommunicationException("Async communication cannot be initialized. Check configuration parameters.", _exception);
		}	
	}
	/**
	 * getOutputStream method: returns the <code>OutputStream</code> of a
	 * randomly selected listener worker.
	 */
	public OutputStream getOutputStream() throws CommunicationException {
		AbstractAsyncPooledListenerWorkerContent _lworker = null;
		try {
			_lworker = select();						
		} catch (IOException e) {
			throw new CommunicationException(e);
		}		
		// The worker's getOutputStream throws CommunicationException if the chosen worker holds no
		// socket at that moment.
		return _lworker.getOutputStream();
	}
	/**
	 * getInputStream method: returns the <code>InputStream</code> of a
	 * randomly selected listener worker.
	 */
	public InputStream getInputStream() throws CommunicationException {
		AbstractAsyncPooledListenerWorkerContent _lworker = null;
		try {
			_lworker = select();
		} catch (IOException e) {
			throw new CommunicationException(e);
		}			
		return _lworker.getInputStream();
	}
	
	/**
	 * Picks a worker by a random index derived from maxLiveConnections, not from the list's
	 * current size. With 4 connections, nextFloat()*3 spans 0 to just under 3, and rounding gives
	 * 0..3, with 0 and 3 each half as likely as 1 or 2. The null check runs under this object's
	 * monitor, the same one shutDownConnections uses to detach the list. The get below reads the
	 * field again outside the monitor, and any failure there, such as an index past a list shrunk
	 * by removed workers, becomes an IOException.
	 */
	protected AbstractAsyncPooledListenerWorkerContent select() throws IOException {
		Random _randomizer = new Random();
		AbstractAsyncPooledListenerWorkerContent _lworker = null;
		int _index = 0;
		
		// Note that we must make the index calculation and prevent the list from being modified at the same time
		synchronized (this) {
			_index = Math.round(_randomizer.nextFloat() * (this.maxLiveConnections - 1));
			if (this.listenerLists == null) {
				throw new IOException(
					"Unrecoverable error: unable to locate a listener list for the communication: "
					+ getName());
			}			
		}
		try {			
			_lworker = (AbstractAsyncPooledListenerWorkerContent) this.listenerLists.get(_index);			
		} catch (Exception _exception) {
			throw new IOException(
				 "Unrecoverable error: unable to select an async listener for the key: "+ getName()
				+ "Inner exception: " + _exception.getMessage());
		}
		return _lworker;
	}
	public int getConnectionFailureCount() {
		return connectionFailureCount;
	}
	
	public void setConnectionFailureCount(int _iValue) {
		this.connectionFailureCount = _iValue;
	}
	
	public void addConnectionFailureCount(int _iValue) {
		this.connectionFailureCount += _iValue;		
	}
	
	/**
	 * True only when the randomly chosen worker is active and holds a socket, so with a partly
	 * connected pool repeated calls can give different answers.
	 */
	public boolean isConnected() {
		try {									
			return (this.select().isActive());
		} catch (Exception _exception) {
			return false;
		}	
		
	}
	/**
	 * createConnections method: creates <code>maxLiveConnections</code> listener
	 * 	workers and runs each of them on the thread pool.
	 */
	private void createConnections() throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Thread: " + Thread.currentThread().getName()
					+ ": Creating " + maxLiveConnections + " connections for "
					+ getName());
		}
		AbstractAsyncPooledListenerWorkerContent _wsocket;
		// The list is synchronized because workers remove themselves and replacements are added
		// from pool threads.
		List _socketList = Collections.synchronizedList(new ArrayList(
				maxLiveConnections));
		for (int i = 0; i < maxLiveConnections; i++) {
			_wsocket = createListenerWorker(i);					
			_socketList.add(_wsocket);
			try {
				this.threadPool.run(_wsocket);
			} catch (ThreadCreationLimitExceededException e) {
				logger.error("Thread pool exhausted creating "
					+ maxLiveConnections + " connections for "
					+ getName());
				// The worker that could not start is dropped, and the partial list is published so
				// shutDownConnections can stop the workers already running. That call sets
				// listenerLists back to null, so the pool stays closed and a later initialize may
				// try again.
				_socketList.remove(_wsocket);
				this.listenerLists = _socketList;
				shutDownConnections();
				throw e;
			}			
		}		
		// The list is published only after every worker is running; until then, select and
		// isClosed still see the pool as closed.
		this.listenerLists = _socketList;
	}
	/**
	 * Removes a listener worker from the listener worker list.
	 * @param _abstractAsyncPooledListenerWorkerContent
	 * @return false when the worker was no longer listed (close() removed it), so it must not be
	 *         replaced
	 */
	protected boolean removeListenerWorker(
			AbstractAsyncPooledListenerWorkerContent _abstractAsyncPooledListenerWorkerContent) {
		// The field is read once into a local, so a concurrent shutDownConnections setting it to
		// null cannot cause a null dereference. Returns true only for the call that actually
		// removed the worker, so a second report for the same worker starts no second replacement.
		List _list = this.listenerLists;
		return _list != null && _list.remove(_abstractAsyncPooledListenerWorkerContent);
	}
	
	/**
	 * Add a new listener worker to replace the one that has been removed.
	 */
	protected synchronized void createBaseAsyncListenerWorkerContent() {
		// No worker is started once close() has dropped the list.
		if (this.listenerLists == null) {
			return;
		}
		try {
			AbstractAsyncPooledListenerWorkerContent _baseAsyncListenerWorkerContent;
			// Initial workers get ids 0..maxLiveConnections-1; replacements take ids above that range.
			_baseAsyncListenerWorkerContent = 
				createListenerWorker(nextListenerWorkerId());
			this.listenerLists.add(_baseAsyncListenerWorkerContent);	
			try {
				this.threadPool.run(_baseAsyncListenerWorkerContent);
			} catch (ThreadCreationLimitExceededException e1) {
				// On pool exhaustion the replacement is dropped and only logged, leaving the pool
				// one worker smaller; nothing in this class retries it later.
				this.listenerLists.remove(_baseAsyncListenerWorkerContent);
				logger.error("Thread pool exhausted creating "
					+ maxLiveConnections + " connections for "
					+ getName());				
			}
		} catch (Exception _exception) {
            // Errors from createListenerWorker, such as a failing subclass factory, are logged,
            // and the pool shrinks by one in the same way.
            logger.error("BaseAsyncListenerWorkerContent cannot be initialized.",_exception);
		}
	}
	
	/**
	 * Synchronized on this, like its caller. Example with maxLiveConnections 3: the first call
	 * finds lastId 0 below 2, sets it to 2 and returns 3; the next call returns 4, so replacement
	 * ids never collide with the initial ids 0..2.
	 */
	private synchronized int nextListenerWorkerId() {
		if (lastId < maxLiveConnections - 1) {
			lastId = maxLiveConnections - 1;
		}
		return ++lastId;
	}
	
	/**
	 * Copies the communication's current settings into a new worker, with
	 * maxConnectionFailureCount becoming the worker's retry limit; workers built later pick up
	 * setter changes made in between.
	 */
	protected AbstractAsyncPooledListenerWorkerContent createListenerWorker(int _id) throws Exception {
		AbstractAsyncPooledListenerWorkerContent _wsocket =
			createAsyncListenerWorkerContent(this, readerInterpreterManager, communicationListener);
		_wsocket.setResponseAsync(this.responseAsync);
		_wsocket.setId(_id);
		_wsocket.setConnectionRetryForever(this.connectionRetryForever);
		_wsocket.setMaxConnectionRetries(this.maxConnectionFailureCount);
		_wsocket.setReadIntervalMillis(this.readIntervalMillis);
		_wsocket.setConnectionRetryIntervalMillis(this.connectionRetryIntervalMillis);
		return _wsocket;
	}
	
	/**
	 * Subclass factory for the concrete worker; the worker's work() casts the first argument back
	 * to this class.
	 */
	protected abstract AbstractAsyncPooledListenerWorkerContent createAsyncListenerWorkerContent(
		IAsyncClientCommunication _asyncClientCommunication,
		IInterpreterManager _readInterpreterManager,
		ICommunicationListener _communicationListener);
		
	 public void shutDownConnections() {		
		AbstractAsyncPooledListenerWorkerContent _lworker = null;
		List _list;
		synchronized (this) {
			_list = this.listenerLists;
			// A null list marks the communication as closed (see isClosed) and lets the next
			// initialize build fresh connections. Detached first, so no ending worker is replaced.
			this.listenerLists = null;
		}
		if (_list != null) {
			// Iterate backwards so that removing an entry does not skip the next one
			for (int i = _list.size() - 1; i >= 0; i--) {
				try {
					_lworker = (AbstractAsyncPooledListenerWorkerContent) _list.remove(i);
					if (_lworker == null) {
						logger.error(
							"Listener: " + i + " is null and this is an inconsistent state. Please check!");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("Thread: " + Thread.currentThread().getName()
						+ ": Shutting down connection " + _lworker.getContentIdentificationString());
						// The exception is thrown and caught only to log the calling thread's
						// stack at debug level, which shows who requested the shutdown.
						try {
							throw new CommunicationException();
						}catch(CommunicationException _communicationException) {
							logger.debug("Stack Trace =  ",_communicationException);
						}
					}
					// shutdown clears the worker's active flag before closing its socket, so its
					// read loop ends instead of reconnecting. When that worker's work() then calls
					// removeListenerWorker, it finds the list already null and starts no
					// replacement.
					_lworker.shutdown();
				} catch (Exception _exception) {
					if (logger.isDebugEnabled()) {
						logger.debug("An exception has ocurred",_exception);
					}
				}
			}
		}
	}
	 

	/**
	 * Drops every worker's socket but leaves each worker active, so each read loop goes through
	 * connectWithRetry and opens a new socket. It runs under the class-wide lock, so it cannot
	 * overlap initialize on any instance. Errors are rethrown as IOException carrying only the
	 * inner message.
	 */
	public void reconnect() throws IOException {
		try{			
			synchronized(lock){
				closeSockets();											
			}
		} catch(Exception _exception){
			throw new IOException("Communication: "+ getName() +
					"- Error reconnecting. Inner exception: "+ _exception.getMessage());			
		}				
	}
	/**
	 * Close the socket of all the connections
	 */
	private void closeSockets() {		
		// Works on the live list without this object's monitor. Per-worker errors, including a
		// null entry, are ignored, so the remaining workers are still handled.
		if (this.listenerLists != null) {
			for (int i = 0; i < this.listenerLists.size(); i++) {
				try {
					AbstractAsyncPooledListenerWorkerContent _lworker = 
						(AbstractAsyncPooledListenerWorkerContent) this.listenerLists.get(i);
					if (_lworker == null) {
						logger.error(
							"Listener: " + i + " is null and this is an inconsistent state. Please check!");
					}
					if (logger.isDebugEnabled()) {
							logger.debug("Thread: " + Thread.currentThread().getName()
							+ ": Closing Sockets: " + _lworker.getContentIdentificationString());						
					}
					// Unlike shutdown, this keeps the worker's active flag set, which is what lets
					// its loop reconnect.
					_lworker.shutdownConnection();
				} catch (Exception _exception) {}
			}
		}
	}	

	public IThreadPool getThreadPool() {
		return threadPool;
	}

	public void setThreadPool(IThreadPool threadPool) {
		this.threadPool = threadPool;
	}

	public boolean isConnectionRetryForever() {
		return connectionRetryForever;
	}

	public void setConnectionRetryForever(
			boolean connectionRetryForever) {
		this.connectionRetryForever = connectionRetryForever;
	}

	public int getConnectionRetryInterval() {
		return connectionRetryInterval;
	}

	public void setConnectionRetryInterval(int connectionRetryInterval) {
		this.connectionRetryInterval = connectionRetryInterval;
	}
	  
	public int getConnectionRetryIntervalMillis() {
		return connectionRetryIntervalMillis;
	}
	  
	public void setConnectionRetryIntervalMillis(int connectionRetryIntervalMillis) {
		this.connectionRetryIntervalMillis = connectionRetryIntervalMillis;
	}

	public int getMaxLiveConnections() {
		return maxLiveConnections;
	}

	public void setMaxLiveConnections(int maxLiveConnections) {
		this.maxLiveConnections = maxLiveConnections;
	}
	
	public int getReadIntervalMillis() {
		return readIntervalMillis;
	}
	
	public void setReadIntervalMillis(int readIntervalMillis) {
		this.readIntervalMillis = readIntervalMillis;
	}
	
	public boolean isResponseAsync() {
		return this.responseAsync;
	}
	
	public void setResponseAsync(boolean responseAsync) {
		this.responseAsync = responseAsync;
	}
	
	public void setRetryCount(int _i){
		this.retryCount = _i;
	}
	public int getRetryCount(){
		return retryCount;
	}
	public int getMaxConnectionFailureCount() {
		return this.maxConnectionFailureCount;
	}
	public void setMaxConnectionFailureCount(int _iValue) {
		this.maxConnectionFailureCount = _iValue;
	}	
	
	public int getRetrySleep() {
		return 0;
	}
	public void setRetrySleep(int _iValue) {
		this.retrySleep = _iValue;
	}
    public String getHostName() {		
		return hostName;
	}
    public void setHostName(String _hostName) {
		this.hostName=_hostName;		
	}
	public ICommunicationListener getCommunicationListener() {
		return this.communicationListener;
	}
	public void setCommunicationListener(
			ICommunicationListener communicationListener) {
		this.communicationListener = communicationListener;
	}  
	/**
	 * Also true before the first initialize, not only after close.
	 */
	public boolean isClosed() {
		return listenerLists == null;
	}	
}
