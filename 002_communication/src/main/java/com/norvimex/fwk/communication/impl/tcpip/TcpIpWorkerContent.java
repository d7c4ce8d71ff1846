/*
 * Serves one socket connection as a worker. It wraps the socket's streams in a buffer provider,
 * then loops: it reads a message, turns it into an object through the reader interpreter, hands
 * that to the listener, and writes back whatever the listener returns after the writer interpreter
 * transforms it. The loop runs while the socket is open and connected. End of stream and
 * communication failures close the socket, which ends the loop, while interpretation errors are
 * only logged. With closeAfterResponse set, the socket is closed after the first cycle.
 */
package com.norvimex.fwk.communication.impl.tcpip;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.EndOfStreamException;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.io.BufferProviderFactory;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.IReader;
import com.norvimex.fwk.communication.io.IWriter;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.threading.IWorkerContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpIpWorkerContent implements IWorkerContent {
    static final Logger logger = LoggerFactory.getLogger(TcpIpWorkerContent.class);

    protected Socket socket = null;

    private IInterpreterManager readerInterpreterManager = null;
    private IInterpreterManager writerInterpreterManager = null;

    private IReader reader;
    private IWriter writer;

    private ICommunicationListener communicationListener;
    
    /**
     * When true, each connection serves a single read-and-reply cycle, as the end of the loop in
     * work() shows.
     */
    private boolean closeAfterResponse;

    private BufferProviderFactory bufferProviderFactory;

    public TcpIpWorkerContent(
            BufferProviderFactory bufferProviderFactory,
            Socket socket,
            IReader reader,
            IWriter writer,
            IInterpreterManager interpreterManagerReader,
            IInterpreterManager interpreterManagerWriter,
            ICommunicationListener communicationListener,
            boolean closeAfterResponse) {

        this.bufferProviderFactory = bufferProviderFactory;
        this.writer = writer;
        this.socket = socket;
        this.reader = reader;

        this.readerInterpreterManager = interpreterManagerReader;
        this.writerInterpreterManager = interpreterManagerWriter;
        this.communicationListener = communicationListener;
        this.closeAfterResponse = closeAfterResponse;
    }

    public void work() {
        IBufferProvider streamBufferProvider = null;
        try {
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();

            streamBufferProvider = bufferProviderFactory.createBufferProvider(inputStream, outputStream);
        } catch (IOException e) {
            logger.error("Couldn't get streams from socket.");
            // Closing the socket here keeps the read loop from starting with a null buffer
            // provider. If the close itself fails, work() ends with a CommunicationException
            // carrying the stream error.
            try {
                socket.close();
            } catch (IOException e1) {
                throw new CommunicationException(
                        "Problem while trying to close socket, after an " + e + " occurred:", e);
            }
        }

        // Any close of the socket ends this loop. An InterpreterException, or a cycle that
        // completes without closeAfterResponse, goes on to the next read.
        while (!socket.isClosed() && socket.isConnected()) {
            try {
                byte[] aiByte = getReader().readMessage(streamBufferProvider);
                
                // Taken after readMessage returns, so the logged time covers interpretation, the
                // listener and the reply, not the wait for input.
                long startProcessingTime = System.currentTimeMillis();
                
                // A null message skips the listener and the reply, but still reaches the
                // closeAfterResponse check below.
                if (aiByte != null) {
                    Object transformedObjectReader = null;
                    // Without a reader interpreter the listener is called with null, not with the
                    // raw bytes.
                    if (readerInterpreterManager != null) {
                        transformedObjectReader = readerInterpreterManager.transform(aiByte);
                    }

                    Object receivedObject = communicationListener.messageReceived(transformedObjectReader);

                    // A null result from the listener means no reply is written.
                    if (receivedObject != null) {
                        Object transformedObjectWriter = null;
                        if (writerInterpreterManager != null) {
                            transformedObjectWriter = getWriterInterpreterManager().transform(receivedObject);
                        }

                        // The writer interpreter must produce a byte[]. Any other type raises
                        // ClassCastException, which the RuntimeException branch turns into a
                        // closed socket and a rethrow. Without a writer interpreter, writeMessage
                        // gets null.
                        getWriter().writeMessage((byte[]) transformedObjectWriter, streamBufferProvider);
                    }
                }
                
                if (logger.isDebugEnabled()) {
                    logger.debug("Processing time: " + (System.currentTimeMillis() - startProcessingTime));
                }

                // Closes even when nothing was read or no reply was written in this cycle.
                if (closeAfterResponse) {
                    closeSocket(null);
                    return;
                }
            } catch (InterpreterException e) {
                logger.error("Error interpreting input message", e);
            } catch (EndOfStreamException e) {
                logger.info("End Of Stream detected. The connection will be closed.");
                closeSocket(e);
            } catch (CommunicationException e) {
                // Timeouts and a reset by the peer are logged at debug level as ordinary endings;
                // other socket errors and other causes are logged at error level. All of them
                // close the socket below.
                if (e.getCause() instanceof SocketTimeoutException) {
                    logger.debug("Socket timed out. The connection will be closed.", e);
                } else if (e.getCause() instanceof SocketException) {
                    if ("Connection reset".equals(((SocketException)e.getCause()).getMessage())) {
                        logger.debug("Client has closed the connection.");
                    } else {
                        logger.error("The socket will be closed due to an exception.", e);
                    }
                } else {
                    logger.error("A CommunicationException has occurred: ", e);
                }
               
                closeSocket(e);
            } catch (RuntimeException e) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    logger.error("Couldn't close socket after an unexpected exception.", e1);
                }
                throw e;
            }
        }
    }

    /**
     * Any IOException from close becomes a CommunicationException. Its cause is the exception that
     * led to the close when one is passed, otherwise the IOException itself.
     */
    private void closeSocket(CommunicationException originalException) {
        try {
            socket.close();
        } catch (IOException e) {
            if (originalException != null) {
                throw new CommunicationException(
                        "There was an error while closing the socket after a " + originalException + " occurred.",
                        originalException);
            } else {
                throw new CommunicationException("There was an error while closing the socket.", e);
            }
        }
    }

    public String getContentIdentificationString() {
        return null;
    }

    public boolean handleExceptionBeforeWorkerDeath(Exception exception) {
        return false;
    }

    public IInterpreterManager getReaderInterpreterManager() {
        return readerInterpreterManager;
    }

    public void setReaderInterpreterManager(IInterpreterManager interpreterManager) {
        this.readerInterpreterManager = interpreterManager;
    }

    public ICommunicationListener getCommunicationListener() {
        return communicationListener;
    }

    public void setCommunicationListener(ICommunicationListener communicationListener) {
        this.communicationListener = communicationListener;
    }

    public IReader getReader() {
        return reader;
    }

    public void setReader(IReader reader) {
        this.reader = reader;
    }

    public IWriter getWriter() {
        return writer;
    }

    public void setWriter(IWriter writer) {
        this.writer = writer;
    }

    public IInterpreterManager getWriterInterpreterManager() {
        return writerInterpreterManager;
    }

    public void setWriterInterpreterManager(IInterpreterManager interpreterManagerWriter) {
        this.writerInterpreterManager = interpreterManagerWriter;
    }

    public BufferProviderFactory getBufferProviderFactory() {
        return bufferProviderFactory;
    }

    public void setBufferProviderFactory(BufferProviderFactory bufferProviderFactory) {
        this.bufferProviderFactory = bufferProviderFactory;
    }
}
