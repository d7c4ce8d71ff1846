/*
 * Handles one message on one client connection, driven through work() by the Worker's readData().
 * work() reads bytes with the reader from a buffer provider kept across calls, passes them through
 * the reader interpreter manager and gives the result to the listener. In immediate mode the
 * listener's return value is converted by the writer interpreter manager and written back at once.
 * In deferred mode this object is stored in the shared response map under the id the listener
 * returns, so the owner's sendResponse() can later call sendResponse() here. Each path either
 * restores OP_READ interest and wakes the selector, or closes the channel; the object removes its
 * own entry from the owner's channel map once its message is finished or the connection ends.
 */
package com.norvimex.fwk.communication.impl.tcpip;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.EndOfStreamException;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.RequestNotAcceptedException;
import com.norvimex.fwk.communication.io.IReader;
import com.norvimex.fwk.communication.io.IWriter;
import com.norvimex.fwk.communication.io.impl.ChannelBufferProvider;
import com.norvimex.fwk.interpreter.IInterpreterManager;
import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.threading.IWorkerContent;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketChannelWorkerContent implements IWorkerContent
{
    static final Logger logger = LoggerFactory.getLogger(SocketChannelWorkerContent.class);

    /**
     * Refreshed by the owner's getSCWC() when this object is reused for a later read on the same
     * channel; sendResponse() and releaseSelectionKey() act on whichever key is current.
     */
    protected SelectionKey selectionKey;

    protected IInterpreterManager readerInterpreterManager;
    protected IInterpreterManager writerInterpreterManager;
    protected IReader channelReader;
    protected IWriter channelWriter;

    private ICommunicationListener communicationListener;
    /**
     * Shared with the owner: deferred-mode ids map to the content that must answer, and the owner
     * removes an entry after a successful send.
     */
    protected Map socketChannelWCMap;

    private int readBufferSize;
    private int writeBufferSize;
    private int waitTime;
    private boolean deferredResponse;
    private boolean closeAfterResponse;
    /**
     * Built on the first work() call and kept, so a message read over several rounds goes through
     * one provider; replies use their own providers sized by writeBufferSize.
     */
    private ChannelBufferProvider channelBufferProvider;

    /**
     * The owner's channel-to-content map; removing this object's entry makes the next read event
     * start with a new object.
     */
    private Map scwmap;

    public SocketChannelWorkerContent(IReader reader,
                                      IWriter writer,
                                      IInterpreterManager interpreterManagerReader,
                                      IInterpreterManager interpreterManagerWriter,
                                      int readBufferSize,
                                      int writeBufferSize,
                                      int waitTime,
                                      boolean deferredResponse,
                                      boolean closeAfterResponse,
                                      SelectionKey selectionKey,
                                      ICommunicationListener communicationListener,
                                      Map socketChannelWCMap,
                                      Map scwmap)
    {

        this.channelReader = reader;
        this.channelWriter = writer;
        this.readerInterpreterManager = interpreterManagerReader;
        this.writerInterpreterManager = interpreterManagerWriter;
        this.readBufferSize = readBufferSize;
        this.writeBufferSize = writeBufferSize;
        this.waitTime = waitTime;
        this.deferredResponse = deferredResponse;
        this.closeAfterResponse = closeAfterResponse;

        this.selectionKey = selectionKey;
        this.communicationListener = communicationListener;
        this.socketChannelWCMap = socketChannelWCMap;
        this.scwmap = scwmap;
    }

    public void work()
    {
        SocketChannel socketChannel = (SocketChannel) selectionKey.channel();

        byte[] msgByte = null;

        if (channelBufferProvider == null)
        {
            channelBufferProvider = new ChannelBufferProvider(socketChannel, readBufferSize);
            channelBufferProvider.initialize();
        }

        try
        {
            // Only used for the processing-time debug line in immediate mode.
            long startProcessingTime = System.currentTimeMillis();

            try
            {
                msgByte = channelReader.readMessage(channelBufferProvider);
            }
            catch (EndOfStreamException endOfStreamException)
            {
                // The client ended the stream: closing the channel cancels its key, so read
                // interest is not restored on this path.
                logger.debug("Connection closed by the client: " + socketChannel);

                socketChannel.close();
                scwmap.remove(socketChannel);
                return;
            }

            // Incomplete message: read interest comes back, but the scwmap entry stays, so the
            // next read event reuses this object and its provider.
            if (msgByte == null)
            {
                releaseSelectionKey();
                return;
            }

            try
            {

                Object transformedObjectReader = msgByte;
                // Without a reader manager, the raw byte[] reaches the listener unchanged.
                if (readerInterpreterManager != null)
                {
                    transformedObjectReader = readerInterpreterManager.transform(msgByte);
                }

                // The reader chain may yield any object; only a byte[] is logged as text.
                if (logger.isDebugEnabled())
                    logger.debug("Message received from [" + socketChannel.socket().getInetAddress().getHostAddress() + ":" + socketChannel.socket().getPort() + "]" + " => " + (transformedObjectReader instanceof byte[] ? new String((byte[]) transformedObjectReader) : String.valueOf(transformedObjectReader)));

                // With no listener the message is read and dropped, and the flow still goes on to
                // restore read interest below.
                if (communicationListener != null)
                {

                    //tell the listener that  a message was received
                    if (deferredResponse)
                    {
                        // The listener's return value is the response id. A duplicate id is only
                        // logged; the earlier content keeps that id, so sendResponse cannot route
                        // a reply to this message.
                        Object key = communicationListener.messageReceived(transformedObjectReader);
                        if (socketChannelWCMap.containsKey(key))
                        {
                            logger.error("The response id generated by the CommunicationListener isn't unique.");
                        }
                        else
                        {
                            socketChannelWCMap.put(key, this);
                        }
                    }
                    else
                    {
                        logger.debug("Sending response from server");
                        // sendInmediateResponse catches every exception itself, so the catches
                        // below only see failures from interpretation or from the deferred
                        // listener call.
                        sendInmediateResponse(transformedObjectReader, socketChannel);

                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Processing time: " + (System.currentTimeMillis() - startProcessingTime));
                        }
                    }

                }
            }
            catch (RequestNotAcceptedException e)
            {
                // A refused request may get a reply and a closed connection; if the connection was
                // closed, releaseSelectionKey() finds the key invalid and only warns.
                manageRequestNotAccepted(e, socketChannel);

                releaseSelectionKey();
            }
            catch (InterpreterException e)
            {
                releaseSelectionKey();

                logger.error("An Interpreter Exception has occurred!", e);
            }

            // Runs on every path that gets here, including after both catches, so read interest is
            // back for the connection's next message.
            releaseSelectionKey();

            // The message is finished, so the next read event gets a fresh content with a fresh
            // buffer provider; in deferred mode this object lives on in socketChannelWCMap until
            // its reply is sent.
            scwmap.remove(socketChannel);

        }
        catch (Exception e)
        {
            // Any other failure, such as an I/O error while reading, ends the connection; the key
            // is released first, and the close that follows cancels it.
            releaseSelectionKey();

            logger.error("Exception while reading a message (closing connection):", e);

            try
            {
                socketChannel.close();
            }
            catch (IOException ex)
            {
                logger.error("Exception while closing connection:", ex);
            }

            scwmap.remove(socketChannel);

        }

    }

    /**
     * Called by the owner for a deferred reply; the converted response must be a byte[], either
     * from the writer manager or the raw message when there is none. A closed channel, an
     * interpretation failure or a write failure each return false, which leaves the id in the
     * owner's map.
     */
    public boolean sendResponse(Object responseMessage)
    {
        SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
        if (socketChannel.isOpen() == false) {
            logger.error("The channel is closed. The response cannot be sent");
            return false;
        }
        ChannelBufferProvider channelBufferProvider = new ChannelBufferProvider(socketChannel, writeBufferSize);

        try
        {
            byte[] transformedObjectWriter;
            if (writerInterpreterManager != null)
            {
                transformedObjectWriter = (byte[]) writerInterpreterManager.transform(responseMessage);
            }
            else
            {
                transformedObjectWriter = (byte[]) responseMessage;
            }

            channelWriter.writeMessage(transformedObjectWriter, channelBufferProvider);
            return true;

        }
        catch (InterpreterException e)
        {
            logger.error("An Interpreter Exception has occurred!", e);
            return false;
        }
        catch (CommunicationException e)
        {
            logger.error("An Communication Exception has occurred!", e);
            return false;
        }
    }


    /**
     * wakeup() is needed because the selector thread may be blocked in select() with the old
     * interest set and would not see the restored OP_READ until another event arrived. A key
     * cancelled by a closed channel is only logged.
     */
    private void releaseSelectionKey()
    {
        if (selectionKey.isValid())
        {
            selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_READ);

            selectionKey.selector().wakeup();
        }
        else
        {
            logger.warn("Try to release a key no longer valid.");
        }
    }

    /**
     * Here the writer manager is used without a null check, so one must be set; the owner's
     * initialize() installs a default. A null listener reply writes nothing, yet
     * closeAfterResponse still closes the connection.
     */
    private void sendInmediateResponse(Object transformedObjectReader, SocketChannel socketChannel)
    {
        ChannelBufferProvider channelBufferProvider = new ChannelBufferProvider(socketChannel, writeBufferSize);

        try
        {
            Object listenerResponse = communicationListener.messageReceived(transformedObjectReader);

            if (listenerResponse != null)
            {
                //translate the response of the listener and send it back to the cient
                byte[] transformedObjectWriter = (byte[]) writerInterpreterManager.transform(listenerResponse);
                channelWriter.writeMessage(transformedObjectWriter, channelBufferProvider);
            }

            if (closeAfterResponse)
            {
                this.close(socketChannel);
            }
        }
        catch (RequestNotAcceptedException e)
        {
            // Every failure here restores read interest and is logged, so none reaches the catch
            // blocks in work().
            manageRequestNotAccepted(e, socketChannel);
            releaseSelectionKey();
        }
        catch (Exception e)
        {
            logger.error("An exception has occurred", e);
            releaseSelectionKey();
        }
    }

    /**
     * The exception carries the log message, an optional reply converted through the writer
     * manager, and a close flag; the reply is written before the close, and a failed write still
     * lets the close happen.
     */
    private void manageRequestNotAccepted(RequestNotAcceptedException e, SocketChannel socketChannel)
    {
        ChannelBufferProvider channelBufferProvider = new ChannelBufferProvider(socketChannel, writeBufferSize);

        //Gets the information from the exception
        String message = e.getMessage();
        Object response = e.getResponse();
        boolean closeConnection = e.getCloseConnection();

        logger.warn(message);

        //Send the response back to the client
        if (response != null)
        {
            try
            {
                byte[] interpretedResponse = (byte[]) writerInterpreterManager.transform(response);
                channelWriter.writeMessage(interpretedResponse, channelBufferProvider);
            }
            catch (InterpreterException e1)
            {
                logger.error("An Intepreter Exception has occurred: The response message from the server can't be interpreted", e1);
            }
            catch (CommunicationException e1)
            {
                logger.error("An exception has occurred", e1);
            }
        }

        if (closeConnection)
        {
            this.close(socketChannel);
        }
    }

    /**
     * Closes the output stream, then the socket, then the channel; the first IOException stops the
     * sequence and is logged. Closing the channel cancels its key.
     */
    private void close(SocketChannel socketChannel)
    {
        try
        {
            socketChannel.socket().getOutputStream().close();
            socketChannel.socket().close();
            socketChannel.close();

            logger.debug("Connection closed by the server");
        }
        catch (IOException e)
        {
            logger.error("The socket can't be closed!.", e);
        }
    }

    public int getWaitTime()
    {
        return waitTime;
    }

    public void setWaitTime(int waitTime)
    {
        this.waitTime = waitTime;
    }

    /**
     * Identifies this content by its current selection key.
     */
    public String getContentIdentificationString()
    {
        return selectionKey.toString();
    }

    public Object processMessage(Object message) throws CommunicationException
    {
        return null;
    }

    public boolean handleExceptionBeforeWorkerDeath(Exception exception)
    {
        return false;
    }

    public IInterpreterManager getInterpreterManagerRead()
    {
        return readerInterpreterManager;
    }

    public void setInterpreterManagerRead(IInterpreterManager interpreterManagerRead)
    {
        this.readerInterpreterManager = interpreterManagerRead;
    }

    public IInterpreterManager getInterpreterManagerWrite()
    {
        return writerInterpreterManager;
    }

    public void setInterpreterManagerWrite(IInterpreterManager interpreterManagerWrite)
    {
        this.writerInterpreterManager = interpreterManagerWrite;
    }


}
