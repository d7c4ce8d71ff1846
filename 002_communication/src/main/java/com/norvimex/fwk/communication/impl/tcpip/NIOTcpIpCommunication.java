/*
 * Runs a non-blocking TCP/IP server. initialize() fills in default interpreter managers, binds a
 * ServerSocketChannel to hostname and port, registers it with a Selector for accepts and starts
 * one Worker thread. The Worker's loop accepts clients and registers them for reads. On each read
 * event it clears read interest and hands the channel to a SocketChannelWorkerContent, looked up
 * or created in scwcMap, which reads, interprets and answers the message and then restores read
 * interest itself. In deferred mode that content stores itself in socketChannelWCMap under the
 * listener's response id, and sendResponse later writes the reply through it. Port and hostname
 * must be set before initialize() because binding uses them then; stop() clears bRun and wakes the
 * selector, so the Worker closes every registered channel and the selector.
 */
package com.norvimex.fwk.communication.impl.tcpip;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.IServerCommunication;
import com.norvimex.fwk.communication.io.IReader;
import com.norvimex.fwk.communication.io.IWriter;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.impl.SimpleInterpreterManager;

import java.io.Closeable;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a <code>IServerCommunication</code> based on
 * NIO for TCP/IP protocol.
 *
 */
public class NIOTcpIpCommunication implements IServerCommunication
{
    /**
     * Static and package-visible, so the Worker classes here and in the pooled subclass log
     * through the same logger.
     */
    static final Logger logger = LoggerFactory.getLogger(NIOTcpIpCommunication.class);
    /**
     * Maps each client SocketChannel to the content handling its current message. It is
     * synchronized because the selector thread inserts entries while contents, possibly running on
     * pool threads, remove themselves when a message is done or the connection ends.
     */
    public Map scwcMap;

    protected IWriter writer;
    protected IReader reader;
    protected String name = null;
    protected IInterpreterManager readerInterpreterManager;
    protected IInterpreterManager writerInterpreterManager;
    protected ICommunicationListener communicationListener;
    /**
     * Maps response ids returned by the listener in deferred mode to the content that must write
     * the reply. It is only built by initialize(), so sendResponse must not be called before that.
     */
    protected Map socketChannelWCMap;
    protected ServerSocketChannel serverSocketChannel;
    protected ServerSocket serverSocket;
    /**
     * Copied into each content: the read size sizes the buffer provider it reads from, the write
     * size sizes each provider built to send a reply.
     */
    protected int readBufferSize;
    protected int writeBufferSize;
    protected Selector selector;
    protected int port;
    protected String hostname;
    protected boolean deferredResponse;
    protected int waitTime;
    /**
     * Volatile because stop() writes it from another thread while the Worker loop reads it on each
     * round.
     */
    protected volatile boolean bRun = true;
    /**
     * Only consulted by contents in immediate-response mode, where it closes the connection after
     * each reply.
     */
    private boolean closeAfterResponse = false;

    /**
     * Create a new NIOTcpIpCommunication object using the desired deferred response value.
     * @param deferredResponse true if the response is obtained asynchronously, false if not
     */
    public NIOTcpIpCommunication(boolean deferredResponse)
    {
        super();
        // Created in the constructor, unlike socketChannelWCMap, so it already exists when
        // subclasses or the Worker first touch it.
        scwcMap = Collections.synchronizedMap(new HashMap());
        this.deferredResponse = deferredResponse;
    }

    /* (non-Javadoc)
    * @see com.norvimex.fwk.communication.IServerCommunication#initialize()
    */
    public void initialize() throws CommunicationException
    {
        // A manager set beforehand is kept; otherwise a SimpleInterpreterManager with no
        // interpreters is installed for each direction.
        if (readerInterpreterManager == null)
        {
            readerInterpreterManager = new SimpleInterpreterManager();

            //Clean the interpreters of the interpreter manager
            List interpreterList = new ArrayList();
            readerInterpreterManager.setInterpreters(interpreterList);
        }

        if (writerInterpreterManager == null)
        {
            writerInterpreterManager = new SimpleInterpreterManager();

            //Clean the interpreters of the interpreter manager
            List interpreterList = new ArrayList();
            writerInterpreterManager.setInterpreters(interpreterList);
        }

        // A fresh map on each call, so ids still pending from an earlier initialize() are dropped.
        socketChannelWCMap = Collections.synchronizedMap(new HashMap());
        createServerSocketChannel();
    }

    /**
     * Closes a channel or selector that is being given up; a failing close is only logged.
     */
    protected void closeQuietly(Closeable closeable)
    {
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            logger.error("An exception has ocurred.", e);
        }
    }

    /**
     * The Worker thread is started only after the bind and the OP_ACCEPT registration succeed; any
     * failure before that is rethrown as CommunicationException, so no thread exists yet.
     */
    private void createServerSocketChannel() throws CommunicationException
    {
        try
        {
            serverSocketChannel = ServerSocketChannel.open();
            // Non-blocking mode must be set before register(); NIO rejects registering a blocking
            // channel with a selector.
            serverSocketChannel.configureBlocking(false);
            serverSocket = serverSocketChannel.socket();
            InetSocketAddress serverSocketAddress = null;

            // A null hostname binds to the wildcard address, so the server listens on every local
            // interface.
            if (hostname != null)
            {
                serverSocketAddress = new InetSocketAddress(hostname, port);
            }
            else
            {
                serverSocketAddress = new InetSocketAddress(port);
            }

            // A port already in use surfaces here as BindException, which the first catch handles.
            serverSocket.bind(serverSocketAddress);

            selector = Selector.open();
            int selectionOp = SelectionKey.OP_ACCEPT;
            serverSocketChannel.register(selector, selectionOp);
        }
        catch (BindException e)
        {
            closeQuietly(serverSocketChannel);
            throw new CommunicationException("The server can't be initialized, " +
                    "the program will exit! ", e);
        }
        catch (SecurityException e)
        {
            closeQuietly(serverSocketChannel);
            throw new CommunicationException("The server can't be initialized at port " +
                    port + ", the program will exit!. Potential cause: Security Restrictions ", e);
        }
        catch (IOException e)
        {
            // This branch closes the server socket rather than the channel; if that close itself
            // fails, the thrown exception still carries the original cause.
            if (serverSocket != null)
            {
                try
                {
                    serverSocket.close();
                }
                catch (IOException e1)
                {
                    throw new CommunicationException("An exception has occurred! ", e);
                }
            }
            throw new CommunicationException("The server can't be initialized at port " + port + ", the program will exit!.", e);
        }
        // Guarded so the address string is only built when info logging is on.
        if (logger.isInfoEnabled())
        {
            logger.info("Start listening on [" + serverSocketChannel.socket().getInetAddress().getHostAddress() + ":" + port + "]");
        }

        // createWorker() is overridable, so the pooled subclass substitutes a Worker that hands
        // reads to its thread pool.
        Worker worker = createWorker();
        worker.start();

    }

    protected Worker createWorker()
    {
        return new Worker("NIOTcpIpComunicationThread");
    }

    /* (non-Javadoc)
    * @see com.norvimex.fwk.communication.IServerCommunication#registerListener(com.norvimex.fwk.communication.ICommunicationListener)
    */
    public void registerListener(ICommunicationListener listener)
    {
        this.communicationListener = listener;
    }

    /* (non-Javadoc)
    * @see com.norvimex.fwk.communication.IServerCommunication#sendResponse(java.lang.Object, java.lang.Object)
    */
    public void sendResponse(Object key, Object responseMessage) throws CommunicationException
    {
        // The key must be an id the listener returned in deferred mode. The entry is removed only
        // when the content reports a successful write, so after a failure the same id still maps
        // to the content.
        if (socketChannelWCMap.containsKey(key))
        {
            SocketChannelWorkerContent socketChannelWC = (SocketChannelWorkerContent) socketChannelWCMap.get(key);
            boolean sendResponse = socketChannelWC.sendResponse(responseMessage);
            if (sendResponse)
            {
                socketChannelWCMap.remove(key);
            }
        }
        else
        {
            throw new CommunicationException("The response id, could not be found. Response will not be sent.");
        }

    }

    public boolean getDeferredResponse()
    {
        return this.deferredResponse;
    }

    /**
     * Returns without waiting for the Worker; after the wakeup ends its blocked select() and it
     * sees the cleared flag, the Worker closes the client channels and the selector itself.
     */
    public void stop() throws CommunicationException
    {
        try
        {
            serverSocketChannel.close();
            bRun = false;
            // ends a select() blocked in the worker, so it sees the flag
            selector.wakeup();
        }
        catch (IOException e)
        {
            throw new CommunicationException("Problems during the server stopping", e);
        }
    }

    public IReader getReader()
    {
        return reader;
    }

    public IWriter getWriter()
    {
        return writer;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        this.name = newName;
    }

    /**
     * Assigns reader
     * @param newReader - the reader to use for inputs
     */
    public void setReader(IReader newReader)
    {
        this.reader = newReader;
    }

    /**
     * Assigns writer
     * @param newWriter - the writer to use for outputs
     */
    public void setWriter(IWriter newWriter)
    {
        this.writer = newWriter;
    }

    /**
     * Assigns readerInterpreterManager
     * @param newReaderInterpreterManager - the readerInterpreterManager to use for communication
     */
    public void setReaderInterpreterManager(IInterpreterManager newReaderInterpreterManager)
    {
        this.readerInterpreterManager = newReaderInterpreterManager;
    }

    /**
     * Assigns writerInterpreterManager
     * @param newWriterInterpreterManager - the writerInterpreterManager to use for communication
     */
    public void setWriterInterpreterManager(IInterpreterManager newWriterInterpreterManager)
    {
        this.writerInterpreterManager = newWriterInterpreterManager;
    }

    public IInterpreterManager getReaderInterpreterManager()
    {
        return readerInterpreterManager;
    }

    public IInterpreterManager getWriterInterpreterManager()
    {
        return writerInterpreterManager;
    }

    public ICommunicationListener getICommunicationListener()
    {
        return communicationListener;
    }

    public String getHostname()
    {
        return hostname;
    }

    /**
     * Set the hostname or IP address the server socket will be bound to.
     * @param hostname
     */
    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public int getReadBufferSize()
    {
        return readBufferSize;
    }

    public void setReadBufferSize(int readBufferSize)
    {
        this.readBufferSize = readBufferSize;
    }

    public int getWriteBufferSize()
    {
        return writeBufferSize;
    }

    public void setWriteBufferSize(int writeBufferSize)
    {
        this.writeBufferSize = writeBufferSize;
    }

    /**
     * Returns the ServerSocket that the server is listening on
     * @return ServerSocket
     */
    public ServerSocket getServerSocket()
    {
        return serverSocket;
    }

    public int getWaitTime()
    {
        return waitTime;
    }

    public void setWaitTime(int waitTime)
    {
        this.waitTime = waitTime;
    }

    public boolean isCloseAfterResponse()
    {
        return closeAfterResponse;
    }

    public void setCloseAfterResponse(boolean closeAfterResponse)
    {
        this.closeAfterResponse = closeAfterResponse;
    }

    /**
     * The single selector thread: every accept and read event is dispatched from its loop. In this
     * base class readData() runs the content on this thread, so a slow message delays every other
     * connection.
     */
    class Worker extends Thread
    {

        public Worker()
        {
            super();
        }

        public Worker(Runnable target, String name)
        {
            super(target, name);
        }

        public Worker(String name)
        {
            super(name);
        }

        public void run()
        {

            while (bRun)
            {
                try
                {
                    // Blocks until a registered key is ready or wakeup() is called, either by
                    // stop() or by a content restoring read interest.
                    selector.select();

                    Set keys = selector.selectedKeys();
                    Iterator it = keys.iterator();

                    while (it.hasNext())
                    {
                        SelectionKey key = (SelectionKey) it.next();
                        try
                        {
                            // A content on another thread may have closed the channel, cancelling
                            // its key, between select() and this check.
                            if (key.isValid() && key.channel().isOpen())
                            {
                                // The server key is registered only for accept and client keys
                                // only for read, so at most one branch runs per key.
                                if (key.isAcceptable())
                                {
                                    logger.debug("Accepting connection. Number of active requirements: " + scwcMap.size());
                                    acceptConnection(key);
                                }

                                if (key.isReadable())
                                {
                                    readData(key);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            logger.error("An exception has ocurred.", e);
                        }
                        // The selector never clears its selected-key set itself; removing the key
                        // here, outside the try, keeps a key whose handling threw from being
                        // dispatched again on the next round without being ready.
                        it.remove();
                    }

                }
                catch (Exception e)
                {
                    // An exception outside the handling of a single key ends this round, and the
                    // loop tries again on the next iteration.
                    logger.error("An exception has ocurred.", e);
                }
            }

            // Reached only after stop(): closes every channel still registered, the server channel
            // and all clients, then the selector.
            Iterator keyIt = selector.keys().iterator();
            while (keyIt.hasNext())
            {
                closeQuietly(((SelectionKey) keyIt.next()).channel());
            }
            closeQuietly(selector);
        }

        /**
         * New clients are registered for reads only; their content is created lazily by getSCWC on
         * the first read event.
         */
        protected void acceptConnection(SelectionKey key) throws CommunicationException
        {

            SocketChannel socketChannelClient = null;

            //accept the connection
            try
            {
                socketChannelClient = serverSocketChannel.accept();

                socketChannelClient.configureBlocking(false);
                int selectionOpRead = SelectionKey.OP_READ;
                socketChannelClient.register(selector, selectionOpRead);
            }
            catch (SecurityException ex)
            {
                // A SecurityException closes the listening server socket itself, not just the
                // client, and is rethrown; the run loop logs it and keeps looping.
                if (serverSocket != null)
                {
                    try
                    {
                        serverSocket.close();
                    }
                    catch (IOException e)
                    {
                        throw new CommunicationException("The server can't be initialized! ", ex);
                    }
                }
                throw new CommunicationException("The server can't be initialized at port " +
                        port + ", the program will exit!. Potential cause: Security Restrictions ", ex);
            }
            catch (IOException e)
            {
                // An I/O failure only closes the half-set-up client, and the server keeps
                // listening.
                if (socketChannelClient != null)
                {
                    closeQuietly(socketChannelClient);
                }
                throw new CommunicationException("An exception has occurred!", e);
            }
            logger.debug("Connection Accepted [" + socketChannelClient.socket().getInetAddress().getHostAddress() + ":" +
                    socketChannelClient.socket().getPort() + "]" + " - [" + serverSocket.getInetAddress().getHostAddress() +
                    ":" + serverSocket.getLocalPort() + "]");
        }

        /**
         * Clearing OP_READ keeps select() from reporting this channel again while its message is
         * handled; the content's releaseSelectionKey() turns it back on. Here work() runs on the
         * selector thread, so the loop resumes only after the message has been answered or handed
         * to the listener.
         */
        protected void readData(SelectionKey key)
        {
            //stop read interest while the message is being processed
            key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);

            //process the request message
            SocketChannelWorkerContent socketCWC = getSCWC(key, reader);

            socketCWC.work();

        }

        /**
         * A content stays in scwcMap only while its message is incomplete, because work() removes
         * it after each finished message. On reuse only the key is refreshed: the object keeps its
         * buffer provider and its original reader, and readerinst is ignored.
         */
        protected SocketChannelWorkerContent getSCWC(SelectionKey key, IReader readerinst)
        {
            SocketChannelWorkerContent res = (SocketChannelWorkerContent) scwcMap.get(key.channel());

            if (res == null)
            {
                //process the request message
                int port = ((SocketChannel) key.channel()).socket().getPort();
                logger.debug("Processing message at port " + port);

                // Configuration fields are copied at this moment, so a setter called later only
                // affects contents created afterwards.
                res = new SocketChannelWorkerContent(readerinst, writer, readerInterpreterManager,
                        writerInterpreterManager, readBufferSize, writeBufferSize, waitTime,
                        deferredResponse, closeAfterResponse, key, communicationListener,
                        socketChannelWCMap, scwcMap);

                scwcMap.put(key.channel(), res);

            }
            else
            {
                res.selectionKey = key;
            }

            return res;

        }

    }

}
