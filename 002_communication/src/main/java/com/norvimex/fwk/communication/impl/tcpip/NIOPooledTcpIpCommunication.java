package com.norvimex.fwk.communication.impl.tcpip;

import com.norvimex.fwk.communication.io.IReader;
import com.norvimex.fwk.threading.IThreadPool;
import com.norvimex.fwk.threading.ThreadingException;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Implementation of a <code>IServerCommunication</code> based on
 * NIO for TCP/IP protocol using worker threads.
 * This implementation requires a Thread Pool to run the SocketChannelWorkerContent of each incoming message
 *
 */
public class NIOPooledTcpIpCommunication extends NIOTcpIpCommunication
{
    /**
     * Must be set before initialize(). The pooled readData hands every readable channel to this
     * pool.
     */
    protected IThreadPool threadPool;

    /**
     * Create a new NIOPooledTcpIpCommunication object using the desired deferred response value.
     * @param deferredResponse true if the response is obtained asynchronously, false if not
     */
    public NIOPooledTcpIpCommunication(boolean deferredResponse)
    {
        super(deferredResponse);
    }

    /**
     * Overrides the factory so that createServerSocketChannel starts the pooled worker instead of
     * the one that processes inline.
     */
    protected NIOTcpIpCommunication.Worker createWorker()
    {
        return new Worker("NIOPooledTcpIpComunicationThread");
    }

    /**
     * Return the current thread pool were the worker threads
     * will be executed.
     * @return the current thread pool were the worker threads
     * will be executed.
     */
    public IThreadPool getThreadPool()
    {
        return threadPool;
    }

    /**
     * Sets the threadpool of <code>IWorkerThread</code>
     * @param threadPool - a valid thread pool were the worker threads could run.
     */
    public void setThreadPool(IThreadPool threadPool)
    {
        this.threadPool = threadPool;
    }

    class Worker extends NIOTcpIpCommunication.Worker
    {
        public Worker(String name)
        {
            super(name);
        }

        protected void readData(SelectionKey key)
        {
            //stop read interest while the message is being processed
            key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);

            //process the request message
            int port = ((SocketChannel) key.channel()).socket().getPort();
            logger.debug("Processing message at port " + port);

            // This reader from newInstance is used only when the channel has no content yet. An
            // existing content keeps the reader it was built with.
            IReader iReaderClone = reader.newInstance();
            SocketChannelWorkerContent socketCWC = getSCWC(key, iReaderClone);

            try
            {
                // The selector thread returns at once. Read interest stays cleared until the
                // content calls releaseSelectionKey, so the same channel is not handed to the pool
                // twice at the same time.
                threadPool.run(socketCWC);
            }
            catch (ThreadingException e)
            {
                logger.error("An exception has occurred", e);
                scwcMap.remove(key.channel());
                closeQuietly(key.channel());
            }

        }


    }

}
