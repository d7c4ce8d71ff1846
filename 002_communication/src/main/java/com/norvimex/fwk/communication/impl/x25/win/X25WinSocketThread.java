/*
 * Runs one background loop per connected X.25 socket: it waits on the socket's native event, sends
 * queued output packets and passes received data to the socket's input stream. The provider
 * creates it during connect, sets itself as provider and calls startThread; until then the loop
 * only sleeps in 10 ms steps. Each later pass waits up to 1000 ms. A timeout is used to retry
 * pending sends, and a signaled event is read into the thread's own record, logged, acted on and
 * then marked completed. Clear, restart and call timeout events, certain causes or a send error
 * close the socket and end the loop, and killThread ends it at the start of the next pass.
 */
package com.norvimex.fwk.communication.impl.x25.win;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.impl.x25.X25DataPacket;
import com.norvimex.fwk.communication.impl.x25.X25InputStream;
import com.norvimex.fwk.communication.impl.x25.X25Socket;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X25WinSocketThread implements Runnable, WinEventConstants, XpaConstants
{

    static final Logger logger = LoggerFactory.getLogger(X25WinSocketThread.class);
    
    /**
     * Socket relacionado al Thread.
     */
    private X25Socket x25Socket = null;
    
    /**
     * Must be set before startThread, since every initialized pass calls waitForEventNative on it.
     */
    private X25WinProvider x25WinProvider = null;
    
    /**
     * Variable que se setea cuando el socket es eliminado al cerrarse su conexi&oacute;n.
     * 
     * Si es true, se sale del while del run().
     */
    private volatile boolean bKilled = false;
    
    /**
     * Variable que se setea a true una vez que el Thread es iniciado (despues de la conexi&oacute;n).
     */
    private volatile boolean bInitialized = false;
    
    /**
     * Per-thread record that retrieveXpaDataNative fills for each signaled event; decodeEvent, the
     * cause check, the switch and receive all read the latest fill.
     */
    XpaEventMsgData xpaEventMsgData = new XpaEventMsgData();
    
    
    
    /**
     * Constructor por defecto.
     */
    public X25WinSocketThread()
    {
        // Constructor por defecto
    }
    
    
    
    /**
     * 
     * Crea el Thread a partir de un Socket previamente creado y conectado.
     * 
     * @param _socket Socket para el cual se crear&aacute; el Thread.
     */
    public X25WinSocketThread(X25Socket _socket)
    {
        
        x25Socket = _socket;
        
        // Starts the thread at once under a name such as "X25WinSocketThread - LCN: 5"; it idles
        // because bInitialized is still false.
        new Thread(this, "X25WinSocketThread - LCN: " + _socket.getLogicalChannel()).start();
        
    }
    
    
    
    /**
     * Habilita el procesamiento de eventos del Thread.
     */
    public void startThread()
    {
        // The flag is volatile, so the loop running in the other thread sees the change on its
        // next pass.
        bInitialized = true;
    }
    
    
    
    /**
     * 
     * Setea la variable bKilled a true de manera que el Thread se sale del while loop cuando se frena la ejecuci&oacute;n.
     */
    public void killThread()
    {
        // Does not interrupt a wait in progress, since the flag is read only at the top of the
        // loop.
        bKilled = true;
    }
    
    
    
    /**
     * 
     * Thread run.
     */
    public synchronized void run()
    {
        
        CommunicationException _communicationException;
        
        int _iResponse;
        int _iReturn;
        
        // run holds this object's monitor for the thread's whole life. startThread and killThread
        // are not synchronized, so they still reach the loop through the volatile flags.
        while (!bKilled)
        {
            
            try
            {
              // The 10 ms pause happens on every pass, also before startThread, so an
              // uninitialized thread polls instead of blocking.
              Thread.sleep(10L);
            }
            catch (InterruptedException e)
            {
              // An interrupt is only logged and the loop goes on; only bKilled or a closing event
              // stops it.
              _communicationException = new CommunicationException("An exception has occurred", e);
              logger.warn("X25SocketThread::run() - InterruptedException at sleep(10).", _communicationException);
            }
            
            if (!bInitialized)
            {
                continue;
            }
            
            // Waits on the same native event that connect waited on, for at most 1000 ms per pass.
            _iResponse = x25WinProvider.waitForEventNative(x25Socket, 1000);
            
            // Abandoned and failed waits are only logged; the loop tries again after the next 10
            // ms pause.
            if (_iResponse == WIN_WAIT_ABANDONED)
            {
                logger.error("X25SocketThread::run() - WAIT_ABANDONED received.");
            }
            else if (_iResponse == WIN_WAIT_FAILED)
            {
                logger.info("X25SocketThread::run() - WAIT_FAILED received.");
            }
            else if (_iResponse == WIN_WAIT_TIMEOUT)
            {
                
                // A timeout with output still queued is also the retry point for a packet left at
                // the head after RC_NOT_READY.
                if (!x25Socket.getOutputMessageList().isEmpty())
                {
                    logger.debug("X25SocketThread::run() - Attempting to send data.");
                    _iReturn = send();
                    logger.debug("X25SocketThread::run() - return send: " + _iReturn);
                    
                    // The head is removed only on RC_CMD_OK, which keeps the send order.
                    // RC_NOT_READY (51) leaves it queued for the next try, and any other code
                    // closes the socket and ends the thread, even if close throws.
                    if (_iReturn == RC_CMD_OK)
                    {
                        // El elemento enviado se elimina de la lista
                        x25Socket.removeFirstOutputMessage();
                        logger.debug("X25SocketThread::run() - Data successfully sent (!RC_NOT_READY).");
                    }
                    else
                    {
                        
                        if (_iReturn == RC_NOT_READY)
                        {
                            // Todavia no recibio conformacion (XPA_TXREADY) del envio previo. No hago nada (todavia)
                        }
                        // Error. Se cierra la conexion
                        else
                        {
                            try
                            {
                                x25Socket.close();
                            }
                            catch (Exception e)
                            {
                                _communicationException = new CommunicationException("An exception has occurred", e);
                                _communicationException.printStackTrace();
                            }
                            return;
                        }
                        
                    }

                }
                
            }
            else if (_iResponse == WIN_WAIT_OBJECT_0)
            {
                
                // Everything below this point reads the event from this thread's record, not from
                // the provider's.
                x25WinProvider.retrieveXpaDataNative(x25Socket, xpaEventMsgData);
                
                // Every event is logged at error level, whatever its type.
                decodeEvent();
                
                // The cause is checked before the event type: a cause of XPA_PLACE_CALL (48) or
                // XPA_ACCEPT_CALL (49) closes the socket and ends the thread without reaching the
                // switch.
                if (    (xpaEventMsgData.getCause() == XPA_PLACE_CALL)
                     || (xpaEventMsgData.getCause() == XPA_ACCEPT_CALL)
                   )
                {
                    try
                    {
                        x25Socket.close();
                    }
                    catch (Exception e)
                    {
                        _communicationException = new CommunicationException("An exception has occurred", e);
                        _communicationException.printStackTrace();
                    }
                    return;
                }
                
                // Event types not listed, for example EVXPA_ASY_RESETREQ, take no action and are
                // only marked completed below.
                switch (xpaEventMsgData.getEventType())
                {

                    // These clear, restart and call timeout events end the connection; a close
                    // failure is printed, and the thread returns either way.
                    case EVXPA_ASY_CLEARREQ:
                    case EVXPA_ASY_CLEARCONF:
                    case EVXPA_ASY_RESTARTREQ:
                    case EVXPA_TO_CALLREQ:
                    case EVXPA_RO_CALLREQ:
                    {
                        try
                        {
                            x25Socket.close();
                        }
                        catch (Exception e)
                        {
                            _communicationException = new CommunicationException("An exception has occurred", e);
                            _communicationException.printStackTrace();
                        }
                        return;
                    }

                    case EVXPA_RXDATA:
                    {
                        logger.debug("X25SocketThread::run() - Attempting to receive data (EVXPA_RXDATA).");
                        // receive reads the data already copied into the record; it makes no
                        // native call of its own.
                        receive();
                        logger.debug("X25SocketThread::run() - Data successfully received.");
                        break;
                    }

                    // An empty queue needs nothing. Otherwise the same rules apply as in the
                    // timeout branch.
                    case EVXPA_TXREADY:
                    {
                    
                        if (!x25Socket.getOutputMessageList().isEmpty())
                        {
                            logger.debug("X25SocketThread::run() - Attempting to send data (EVXPA_TXREADY).");
                            _iReturn = send();
                            logger.debug("X25SocketThread::run() - return2 send: " + _iReturn);

                            if (_iReturn == RC_CMD_OK)
                            {
                                // El elemento enviado se elimina de la lista
                                x25Socket.removeFirstOutputMessage();
                                logger.debug("X25SocketThread::run() - Data successfully sent.");
                            }
                            else
                            {

                                if (_iReturn == RC_NOT_READY)
                                {
                                    // Todavia no recibio conformacion (XPA_TXREADY) del envio previo. No hago nada (todavia)
                                }
                                // Error. Se cierra la conexion
                                else
                                {
                                    try
                                    {
                                        x25Socket.close();
                                    }
                                    catch (Exception e)
                                    {
                                        _communicationException = new CommunicationException("An exception has occurred", e);
                                        _communicationException.printStackTrace();
                                    }
                                    return;
                                }

                            }

                        }
                        
                        break;
                    }
                }
                
                // Reached after every event that did not end the thread, so that the native layer
                // can signal the next one.
                x25WinProvider.setEventCompletedNative(x25Socket);
                
            }
            
        }
        
    }
    
    
    
    /**
     * Sends the head of the output queue without removing it; the caller removes it only on
     * RC_CMD_OK. Both callers check that the queue is not empty first. The first byte of the
     * packet header is passed to sendNative as the Q, D and M bits byte.
     */
    private int send()
    {
        
        X25DataPacket _x25DataPacket = x25Socket.getFirstOutputMessage();
        byte _qdmBits = _x25DataPacket.getX25DataPacketHeader().getHeader()[0];
        
        logger.debug("X25SocketThread::send() - Send Trx, Socket with LCN: " 
                      + x25Socket.getLogicalChannel()
                      + ", Total data length: "
                      + _x25DataPacket.getData().length
                    );
        
        return x25WinProvider.sendNative(x25Socket, _x25DataPacket.getData(), _qdmBits);
        
    }
    
    
    
    /**
     * Appends each non-empty payload to the socket's partial message. Any bits value other than 1
     * completes the message, so packets arriving with bits 1, 1 and 0 reach the input stream once,
     * as their concatenation. The partial buffer is then reset for the next message.
     */
    private void receive()
    {

        try
        {
            
            byte[] _aiReceivedData = xpaEventMsgData.getData();
            
            // A zero-length payload adds nothing and does not complete a message that is still
            // pending.
            if (_aiReceivedData.length != 0)
            {

                // Agrego los datos recibidos a x25Socket.inputMessage
                x25Socket.addInputMessage(_aiReceivedData);

                // Si Q = 0, completo mensaje
                if (xpaEventMsgData.getQDMBits() != 1)
                {

                    X25InputStream _x25InputStream = (X25InputStream) x25Socket.getInputStream();

                    byte[] _aiInputMessage = x25Socket.getInputMessage().toByteArray();

                    _x25InputStream.addByte(_aiInputMessage, _aiInputMessage.length);

                    // Limpio x25Socket.inputMessage
                    x25Socket.getInputMessage().reset();

                }

                logger.debug("X25SocketThread::receive() - Receive trx, Socket with LCN: "
                        + x25Socket.getLogicalChannel()
                        + " Total length: " + _aiReceivedData.length);
            }

        }
        catch (Exception e)
        {
            
            // Any exception, including one from a null payload, is logged here and not passed on,
            // so the loop keeps running and still marks the event completed.
            CommunicationException _communicationException = new CommunicationException("An exception has occurred", e);
            
            logger.error("An exception has ocurred.", _communicationException);
        }

    }
    
    
    /**
     * The LCN is passed as a string so that MessageFormat applies no number grouping to it. The
     * hex values come out lowercase with no leading zeros, so an EVXPA_RXDATA event shows as
     * 0x80a0.
     */
    private void decodeEvent()
    {
        
        String _oobString;
        
        Object _arguments[] = {
                                Integer.toString(x25Socket.getLogicalChannel()),
                                xpaEventMsgData.getEventTypeDescription(),
                                Long.toHexString(xpaEventMsgData.getEventType()),
                                xpaEventMsgData.getCauseDescription(),
                                Long.toHexString(xpaEventMsgData.getCause()),
                                Long.toHexString(xpaEventMsgData.getDiagnostic())
                              };
        
        _oobString = MessageFormat.format("X25SocketThread::decodeEvent() - Socket with LCN: {0}\nData - Event type: {1}(0x{2}), Cause: {3}(0x{4}), Diag: 0x{5}\n", 
                _arguments
        );
        
        logger.error(_oobString);
        
    }
    
    
    

    public X25Socket getX25Socket()
    {
        return x25Socket;
    }
    

    /**
     * Replacing the socket while the loop runs changes which socket later passes wait on, send to
     * and close.
     */
    public void setX25Socket(X25Socket x25Socket)
    {
        this.x25Socket = x25Socket;
    }
    

    public X25WinProvider getX25WinProvider()
    {
        return x25WinProvider;
    }
    

    /**
     * Must be called before startThread, which is the order connect uses.
     */
    public void setX25WinProvider(X25WinProvider x25WinProvider)
    {
        this.x25WinProvider = x25WinProvider;
    }
    
    
    
}
