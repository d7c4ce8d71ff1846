/*
 * Drives a Windows X.25 board through native calls from the X25Win library. openAPI and closeAPI
 * bring the board interface up and down, and connect places a call and blocks until the board
 * reports the outcome. Each accepted socket then gets an X25WinSocketThread, which handles that
 * socket's later events. One map from socket to its thread is shared by connect, disconnect and
 * disconnectAll, and it is locked on itself for steps that read and change it together. The
 * cleaner thread calls disconnectAll and then closeAPI.
 */
package com.norvimex.fwk.communication.impl.x25.win;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.impl.x25.X25Provider;
import com.norvimex.fwk.communication.impl.x25.X25Socket;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X25WinProvider extends X25Provider implements WinEventConstants, XpaConstants
{
    
    static final Logger logger = LoggerFactory.getLogger(X25WinProvider.class);
    
    /**
     * Set by the first constructor call and read through getX25WinProvider; while it is non-null,
     * any further construction throws.
     */
    private static X25WinProvider x25WinProvider = null;
    
    /**
     * Static, so it tracks the one native API for the whole class rather than per instance;
     * openAPI sets it only after initializeNative returns without an exception, and closeAPI
     * clears it.
     */
    static boolean bAPIInitialized = false;
    
    /**
     * Tabla que contiene todos los Threads relacionados a un determinado socket.
     */
    protected Map x25WinSocketThreadMap = Collections.synchronizedMap(new HashMap());
    
    /**
     * Reused record that retrieveXpaDataNative fills during connect; connect is synchronized, so
     * two connects never fill it at the same time, and each socket thread keeps a record of its
     * own.
     */
    XpaEventMsgData xpaEventMsgData = new XpaEventMsgData();
    
    
    /**
     * Runs once when the class is initialized, before any native method here can be called; if the
     * library cannot be loaded, class initialization fails with an UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("X25Win");
    }
    
    
    /**
     * 
     * Evita la creaci&oacute;n de m&aacute;s de una instancia.
     * 
     * @throws CommunicationException 
     */
    public X25WinProvider() throws CommunicationException
    {
        
        // Only the first instance is recorded; a second one throws even if the first is no longer
        // used, unless setX25WinProvider(null) has cleared the reference beforehand.
        if (x25WinProvider == null)
        {
            x25WinProvider = this;            
        }
        else
        {
            throw new CommunicationException("X25WinProvider::Providers can be instantiated only once.");
        }
        
    }
    
    
    
    /**
     * 
     * Inicializa la API de la placa, si a&uacute;n no fue inicializada.
     * 
     * @throws CommunicationException
     */
    public void openAPI() throws CommunicationException
    {
        
        // A repeated call while the API is open makes no native call and only logs.
        if (!bAPIInitialized)
        {
            try
            {
                initializeNative();
            }
            catch (Exception e)
            {
                // Any exception from the native initialization is wrapped here; bAPIInitialized
                // stays false, so the next openAPI call tries again from scratch.
                CommunicationException _communicationException = new CommunicationException("An exception has occurred", e);
                throw _communicationException;
            }
            
            bAPIInitialized = true;
            logger.info("X25WinProvider:: X.25 - XpipeAPI successfully opened.");
        }
        else
        {
            logger.info("X25WinProvider:: X.25 - XpipeAPI already opened.");
        }
        
    }
    
    
    
    /**
     * 
     * Llamado desde el thread de CleanerThread.
     * 
     * Intenta cerrar la API de la placa.
     */
    public void closeAPI()
    {
        
        // terminateNative is called only while the flag is set, so a second close only logs;
        // clearing the flag lets a later openAPI initialize the API again.
        if (bAPIInitialized)
        {
            terminateNative();            
            bAPIInitialized = false;
            logger.error("X25WinProvider:: X.25 - XpipeAPI successfully closed.");
        }
        else
        {
            logger.info("X25WinProvider:: X.25 - XpipeAPI already closed.");
        }
        
    }
    
    
    /**
     * Synchronized together with disconnect, so a connect and any disconnect on this provider run
     * one at a time; the method returns only once the board has accepted or rejected the call.
     */
    public synchronized void connect(X25Socket _x25Socket) throws CommunicationException
    {
        
        int _iResponse = -1;
        String _callRejectedString;
        X25WinSocketThread _x25WinSocketThread;
        
        // A negative result means the call was not placed; nothing has been registered yet, so
        // there is nothing to undo before throwing.
        if (connectNative(_x25Socket) < 0)
        {
            throw new CommunicationException("X25WinProvider::connect() - Connect invalid.");
        }
            
        
        // Polls in 1000 ms steps until the event is signaled. Timeout and abandoned results just
        // loop again, with no overall limit; a failed wait disconnects the socket and throws.
        while (_iResponse != WIN_WAIT_OBJECT_0)
        {
            
            _iResponse = waitForEventNative(_x25Socket, 1000);
            
            if (_iResponse == WIN_WAIT_OBJECT_0)
            {
                
                retrieveXpaDataNative(_x25Socket, xpaEventMsgData);
                                
                // Subtracting WM_APP logs the event as its offset, so EVXPA_ASY_CONNECTED, 0x8065
                // - 0x8000, shows as 101.
                logger.debug("X25WinProvider::connect() - event: " + xpaEventMsgData.getEventTypeDescription() + " (" + new Integer(xpaEventMsgData.getEventType() - (XpaConstants.WM_APP)).toString() + ")");
                
                
                // ASY_CONNECTED
                if (xpaEventMsgData.getEventType() == WMXPA_ASY_CONNECTED)
                {                    
                    
                    // The constructor already starts the Java thread, but that thread only sleeps
                    // until startThread. The provider must be set before startThread, because the
                    // loop calls waitForEventNative on it in its first initialized pass.
                    _x25WinSocketThread = new X25WinSocketThread(_x25Socket);
                    _x25WinSocketThread.setX25WinProvider(this);
                    _x25WinSocketThread.startThread();
                    
                    // A synchronized map's own methods lock the map itself, so this block shares a
                    // lock with disconnect and disconnectAll.
                    synchronized (x25WinSocketThreadMap)
                    {
                        x25WinSocketThreadMap.put(_x25Socket, _x25WinSocketThread);
                    }
                    
                    logger.debug("X25WinProvider::connect() - Connected. LCN: " + _x25Socket.getLogicalChannel());
                    
                    // The connect event is marked handled only after the socket's thread is
                    // registered in the map.
                    setEventCompletedNative(_x25Socket);
                    
                }
                else
                {
                    
                    _callRejectedString = "X25WinProvider::connect() - Connect rejected on LCN: " + _x25Socket.getLogicalChannel();
                    logger.debug(_callRejectedString);
                    
                    // "If the XEVASY_ASY_CONNECTED event was not received after the socket call returned then the call was rejected."
                    setEventCompletedNative(_x25Socket);
                    // A rejected call has no thread in the map, so disconnect only ends the native
                    // connection; the event has already been completed before that.
                    disconnect(_x25Socket);
                    throw new CommunicationException(_callRejectedString);
                }

            }
            else if (_iResponse == WIN_WAIT_FAILED)
            {
                // A failed wait ends the connect attempt: the native connection is dropped, and
                // the caller gets an exception naming the LCN.
                disconnect(_x25Socket);
                throw new CommunicationException("X25WinProvider::connect() - Wait for the connect event failed on LCN: " + _x25Socket.getLogicalChannel());
            }
        }

    }
    
    

    /**
     * A socket with no map entry, such as a rejected call, still goes through disconnectNative,
     * and a second call repeats the native disconnect. The lookup and the removal share one locked
     * block, so they wait while disconnectAll is iterating.
     */
    public synchronized void disconnect(X25Socket _x25Socket)
    {

        int _lcn = _x25Socket.getLogicalChannel();

        X25WinSocketThread _x25WinSocketThread = null;
        
        synchronized (x25WinSocketThreadMap)
        {
            _x25WinSocketThread = (X25WinSocketThread)x25WinSocketThreadMap.get(_x25Socket);
            x25WinSocketThreadMap.remove(_x25Socket);
        }

        if (_x25WinSocketThread != null)
        {
            // This only sets the thread's stop flag; the thread exits at the top of its next loop
            // pass, once any wait in progress (up to 1000 ms) has returned.
            _x25WinSocketThread.killThread();
        }

        disconnectNative(_x25Socket);

        logger.info("X25WinProvider::disconnect() - Socket with LCN " 
                                                  + _lcn 
                                                  + " disconnected."
                   );

    }
    
    
    
    /**
     * Unlike connect and disconnect, this is not synchronized on the provider; it holds the map
     * lock for the whole pass instead.
     */
    public void disconnectAll()
    {
        
        CommunicationException _communicationException;
        
        X25Socket _x25Socket;
        X25WinSocketThread _x25WinSocketThread;
        int _iLcn;
        
        bShuttingDownConnections = true;
        
        logger.info("X25SocketManager::disconnectAll() - # Sockets: " + x25WinSocketThreadMap.size());
        
        // Iterating a Collections.synchronizedMap requires the caller to hold the map's lock, and
        // connect and disconnect wait on that lock until the pass ends.
        synchronized (x25WinSocketThreadMap)
        {
            
            for (Iterator _iterator = x25WinSocketThreadMap.entrySet().iterator(); _iterator.hasNext();)
            {
                
                Map.Entry _entry = (Map.Entry) _iterator.next();
                
                _x25Socket = (X25Socket)_entry.getKey();
                _x25WinSocketThread = (X25WinSocketThread)_entry.getValue();
                _iLcn = _x25Socket.getLogicalChannel();
                
                // Each socket has its own try, so a failure while disconnecting one socket is
                // logged and the rest are still processed.
                try
                {
                    
                    // Finalizo el Thread del Socket
                    _x25WinSocketThread.killThread();
                    
                    // Cierro el VC
                    disconnectNative(_x25Socket);
                    
                    logger.info("X25SocketManager::disconnectAll() - Socket with LCN "
                                                                            + _iLcn 
                                                                            + " successfully disconnected."
                               );
                    
                }
                catch (Exception e)
                {
                    _communicationException = new CommunicationException(e);
                    logger.error("X25SocketManager::disconnectAll() - Error disconnecting socket with LCN " 
                                                                                                + _iLcn, 
                                                                                                _communicationException
                                );
                }
                
            }
            
        }
        
        
    }
    
    
    
    /**
     * Funcion nativa.
     * 
     * @throws CommunicationException
     */
    protected native int initializeNative() throws CommunicationException;
    
    
    
    /**
     * Funcion nativa.
     * 
     */
    protected native void terminateNative();
    
    
    
    /**
     * Funcion nativa.
     * 
     * @param _x25Socket X25Socket, socket a conectar
     * @return ret Resultado de la conexion,
     *         ret<0 Error -> CommunicationException
     */
    protected native int connectNative(X25Socket _x25Socket);
    
    
    
    /**
     * Funcion nativa.
     * 
     * @param _x25Socket X25Socket, socket a desconectar
     */
    protected native void disconnectNative(X25Socket _x25Socket);
    
    
    
    /**
     * Funcion nativa.
     * 
     * @param _x25Socket X25Socket, socket por donde enviar
     * @param _aiData Data, byte array con los datos a enviar
     * @param _qdmBits Bits Q y D
     */
    public native int sendNative(X25Socket _x25Socket, byte[] _aiData, byte _qdmBits);
    
    
    
    /**
     * Funcion nativa.
     * 
     * @param _x25Socket X25Socket, socket por donde esperar eventos
     * @param _timeout Timeout en milisegundos
     */
    public native int waitForEventNative(X25Socket _x25Socket, int _timeout);
    
    
    
    /**
     * Funcion nativa.
     */
    public native void retrieveXpaDataNative(X25Socket _x25Socket, XpaEventMsgData _xpaEventMsgData);
    
    
    
    /**
     * Funcion nativa.
     */
    public native void setEventCompletedNative(X25Socket _x25Socket);
    
    
    /**
     * Returns null until the first constructor call has run.
     */
    public static X25WinProvider getX25WinProvider()
    {
        return x25WinProvider;
    }
    
    
    /**
     * Replaces the recorded instance; passing null lets the constructor succeed once more.
     */
    public static void setX25WinProvider(X25WinProvider _x25WinProvider)
    {
        x25WinProvider = _x25WinProvider;
    }
    
    
    
}
