package com.norvimex.fwk.communication.impl.tcpip;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.IServerCommunication;
import com.norvimex.fwk.communication.impl.IThreadPooledCommunication;
import com.norvimex.fwk.communication.io.BufferProviderFactory;
import com.norvimex.fwk.communication.io.IReader;
import com.norvimex.fwk.communication.io.IWriter;
import com.norvimex.fwk.communication.io.impl.DefaultStreamBufferProviderFactory;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.impl.SimpleInterpreterManager;
import com.norvimex.fwk.threading.IThreadPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It is an implementation of the intreface ||IServerCommunication|| that allows using tcp/ip communicatio.
 */
public class TcpIpCommunication implements IServerCommunication, IThreadPooledCommunication {
	
    // logger
    final static Logger logger = LoggerFactory.getLogger(TcpIpCommunication.class);
    
	/**
	 * Used as the listener thread name. It must be set before initialize() to have any effect.
	 */
	protected String name = "TCPIPComunicationThread";

    /**
     * It is the socket for the request.
     */
    protected ServerSocket serverSocket = null;

    /**
     * The port the server socket listens on.
     */
    protected int port = 0;
    
    /**
     * The client socket backlog.
     */
    protected int backlog;

    /**
     * While it is true, the worker thread keeps
     * listening for connections.
     */
    protected volatile boolean bRun = true;

    /**
     * Object used to synchronize.
     */
    protected static Object lockObject = new Object();
    
    /**
     * Only stored and reported. This class never defers responses, and sendResponse always throws.
     */
    protected boolean deferredResponse;

	/**
	 * Read timeout in milliseconds, set on every accepted socket. Defaults to 1000.
	 */
	protected int soTimeOut = 1000;
    
    /**
     * Accept timeout in milliseconds. With the default of 0, accept() blocks until a client
     * connects or the server socket is closed.
     */
    protected int serverSoTimeOut;
    
    /**
     * It is the ||IInterpreterManager|| used to transform the read messages.
     */
    protected IInterpreterManager readerInterpreterManager;
    
    protected IInterpreterManager writerInterpreterManager;

    protected IReader reader;
    
    protected IWriter writer;
    
    protected IThreadPool threadPool;

    // listener
    private ICommunicationListener communicationListener;

	/**
	 * Passed unchanged to every TcpIpWorkerContent.
	 */
	private boolean closeAfterResponse = false;

	/**
	 * 0 keeps the platform default; only a nonzero size is applied to the server socket.
	 */
	private int receiveBufferSize = 0;
	
	private BufferProviderFactory bufferProviderFactory = new DefaultStreamBufferProviderFactory();
	
    /**
     * It is the worker thread. It uses a loop and listen for new 
     * connections. for each onw it stablish it will create a new 
     * instance of TcpIpWorkerContent for read and write the data.
     */
    class Worker extends Thread {

        /**
         * Contructor
         */
        public Worker(String name) {
            super(name);
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() { 	

			try {
				// Binding happens on the worker thread, so initialize() returns before the port is
				// open. A bind failure is only logged: bRun becomes false and the thread ends
				// without listening.
				serverSocket = new ServerSocket(port, backlog);
				if(receiveBufferSize != 0) {
					serverSocket.setReceiveBufferSize(receiveBufferSize);
				}
				// With a nonzero value, accept() periodically throws a timeout exception. The
				// catch below swallows it, so the loop can recheck bRun.
				serverSocket.setSoTimeout(serverSoTimeOut);
				logger.info("Start listen on port: " + port);
				
			} catch (SocketException e) {
				bRun = false;
				logger.error("An exception has occurred: ", e);				
			} catch (IOException e) {
				bRun = false;
				logger.error("An exception has occurred: ", e);				
			}

			while (bRun) {
				Socket socket = null;
				try {
					if(logger.isDebugEnabled()) {
						logger.debug("Before create socket: " + soTimeOut);
					}
					// Blocks until a client connects, the accept timeout elapses, or stop() closes
					// the server socket.
					socket = serverSocket.accept();

					logger.info("Accepting socket from ip: " + socket.getInetAddress().getHostAddress()
							+ " - port: " + socket.getPort() + " - soTimeOut: " + soTimeOut);
					
					if(logger.isDebugEnabled()){
						logger.debug("soTimeOut: " + soTimeOut);
					}
					
					// Set before handing the socket off, so reads in the worker give up after
					// soTimeOut milliseconds.
					socket.setSoTimeout(soTimeOut);
					
					// Every connection gets its own worker content, run on threadPool. threadPool
					// must therefore be set before the first client connects.
					TcpIpWorkerContent tcpIpWorkerContent = new TcpIpWorkerContent(bufferProviderFactory, socket, reader, writer, 
							readerInterpreterManager, writerInterpreterManager, communicationListener, closeAfterResponse);
					threadPool.run(tcpIpWorkerContent);
				} catch (Exception _exception) {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException closeException) {
							logger.error("An exception has ocurred.", closeException);
						}
					}
											
					// check if we are stopping and 
					// dont wait.
					if (!bRun) {
						// stop() clears bRun and then closes the socket, which makes accept()
						// throw. Returning here ends the thread without logging that expected
						// exception.
						return;
					}
					
					logger.error("An exception has ocurred.", _exception);
					
					// If we got a problem related
					// with the server. Let's finish.
					if (serverSocket == null) {
						bRun = false;
					}
					
				}
			}

			// stop() may have run before the bind and found no server socket to close.
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e) {
				logger.error("An exception has occurred: ", e);
			}
			
		}
    }

	/**
	 * Contructor.
	 */
	public TcpIpCommunication(boolean deferredResponse) {
		
		// Deferred mode is accepted but only warned about. Behaviour is the same either way.
		if(deferredResponse) {
			logger.warn("Deferred responses are nos supported in TcpIpCommunication");
		}
		this.deferredResponse = deferredResponse;
	}

    /* (non-Javadoc)
     * @see com.norvimex.fwk.communication.IServerCommunication#initialize()
     */
	public void initialize() throws CommunicationException {
		
		logger.info("Socket will be closed after request processing: " + closeAfterResponse);
				
		// setup interpreter manager if it isn't specified
		if(readerInterpreterManager==null) {
			// Defaults to a manager with an empty interpreter list, so workers never receive a
			// null manager.
			readerInterpreterManager = new SimpleInterpreterManager();
			readerInterpreterManager.setInterpreters(new ArrayList());
		}
		
		// setup interpreter manager if it isn't specified
		if(writerInterpreterManager==null) {
			writerInterpreterManager = new SimpleInterpreterManager();
			writerInterpreterManager.setInterpreters(new ArrayList());
		}
			
        try {
        	// port, backlog and receiveBufferSize are read once when the thread starts. soTimeOut,
        	// reader, writer and listener are read again for each accepted connection.
        	Worker w = new Worker(name);
            w.start();            
        } catch (Exception e) {
            throw new CommunicationException ("Error starting worker thread.", e);
        }
	}
	
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.ICommunication#registerListener(com.norvimex.fwk.communication.ICommunicationListener)
	 */
	public void registerListener(ICommunicationListener listener) {
		
		this.communicationListener  = listener;
	}
    
	/**
     * @return Returns the deferredResponse.
     */
    public boolean getDeferredResponse() {
        return deferredResponse;
    }

    /**
     * Not supported by this communication.
     * @throws CommunicationException always
     */
    public void sendResponse(Object key, Object responseMessage) throws CommunicationException {
        throw new CommunicationException ("Method not supported.");
    }

	/**
	 * Method to stop the worker thread.
	 */
	public void stop() throws CommunicationException {
		try {			
			// bRun must be cleared before the close, so that the resulting accept() exception is
			// treated as shutdown rather than logged as an error.
			bRun = false;
			if (serverSocket != null) {
				serverSocket.close();
			}
					
		} catch (IOException e) {
			throw new CommunicationException("Problems during the server stopping", e);
		}
	}
	
	/**
	 * @param _IInterpreterManager The readerInterpreterManager to set.
	 */
	public void setReaderInterpreterManager(IInterpreterManager _IInterpreterManager) {
		this.readerInterpreterManager = _IInterpreterManager;
	}
	
	/**
	 * @param _IInterpreterManager The writerInterpreterManager to set.
	 */
	public void setWriterInterpreterManager(IInterpreterManager _IInterpreterManager) {
		this.writerInterpreterManager = _IInterpreterManager;
	}
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.IThreadPooledCommunication#getThreadPool()
	 */
	public IThreadPool getThreadPool() {
		return threadPool;
	}
	
	/* (non-Javadoc)
	 * @see com.norvimex.fwk.communication.impl.IThreadPooledCommunication#setThreadPool(com.norvimex.fwk.threading.IThreadPool)
	 */
	public void setThreadPool(IThreadPool threadPool) {
		this.threadPool = threadPool;
	}
	
	/**
	 * @return Return the backlog.
	 */
	public int getBacklog() {
		return backlog;
	}
	    
	/**
	 * @param ibacklog The backlog to set.
	 */
	public void setBacklog(int ibacklog) {
		this.backlog = ibacklog;
	}
	
	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}
    
	/**
	 * @param port
	 * The port to set.
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * @return Returns the soTimeOut.
	 */
	public int getSoTimeOut() {
		return soTimeOut;
	}
	
	/**
	 * @param isotimeout The soTimeOut to set.
	 */
	public void setSoTimeOut(int isotimeout) {
		this.soTimeOut = isotimeout;
	}

	/**
	 * @return Returns the reader.
	 */
	public IReader getReader() {
		return reader;
	}
	/**
	 * @param reader The reader to set.
	 */
	public void setReader(IReader reader) {
		this.reader = reader;
	}
	/**
	 * @return Returns the writer.
	 */
	public IWriter getWriter() {
		return writer;
	}
	/**
	 * @param writer The writer to set.
	 */
	public void setWriter(IWriter writer) {
		this.writer = writer;
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param newName The name to set.
	 */
	public void setName(String newName) {
		this.name = newName;
	}

	/**
	 * @return Returns the serverSoTimeOut.
	 */
	public int getServerSoTimeOut() {
		return serverSoTimeOut;
	}
	/**
	 * @param serverSoTimeOut The serverSoTimeOut to set.
	 */
	public void setServerSoTimeOut(int serverSoTimeOut) {
		this.serverSoTimeOut = serverSoTimeOut;
	}

	/**
	 * @return the closeAfterResponse
	 */
	public boolean isCloseAfterResponse() {
		return closeAfterResponse;
	}

	/**
	 * @param closeAfterResponse the closeAfterResponse to set
	 */
	public void setCloseAfterResponse(boolean closeAfterResponse) {
		this.closeAfterResponse = closeAfterResponse;
	}

	/**
	 * @return the receiveBufferSize
	 */
	public int getReceiveBufferSize() {
		return receiveBufferSize;
	}

	/**
	 * @param receiveBufferSize the receiveBufferSize to set
	 */
	public void setReceiveBufferSize(int receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	/**
	 * @return the communicationListener
	 */
	public ICommunicationListener getCommunicationListener() {
		return communicationListener;
	}

	/**
	 * @param communicationListener the communicationListener to set
	 */
	public void setCommunicationListener(ICommunicationListener communicationListener) {
		this.communicationListener = communicationListener;
	}	
}
