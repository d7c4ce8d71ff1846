/*
 * Serves every registered X25Socket from one background thread through a native library. connect
 * and disconnect add sockets to socketHashMap and remove them. run loops forever: it builds the
 * native read, write and out-of-band sets, waits in select, then serves each ready socket. For
 * each socket it handles out-of-band events first, then inbound packets, and otherwise sends the
 * head of the socket's output list. Inbound packets are split into a 16-byte header and data, and
 * the data go to the socket's X25InputStream once a packet's qdm flag is not 1. Only one instance
 * may be built, because the constructor starts the thread and records itself in a static field.
 */
package com.norvimex.fwk.communication.impl.x25.linux;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.impl.x25.X25DataPacket;
import com.norvimex.fwk.communication.impl.x25.X25DataPacketHeader;
import com.norvimex.fwk.communication.impl.x25.X25InputStream;
import com.norvimex.fwk.communication.impl.x25.X25Provider;
import com.norvimex.fwk.communication.impl.x25.X25Socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X25LinuxProvider extends X25Provider implements Runnable
{
   static final Logger logger = LoggerFactory.getLogger(X25LinuxProvider.class);

   private static X25LinuxProvider x25LinuxProvider = null;

   /*This HashMap is synchronyzed by hand, the collections clases not provide 
   an object to synchronyze only the iterator that returns by the getValues of 
   the HashMap.*/
   protected Map socketHashMap = Collections.synchronizedMap(new HashMap());

   static
   {
      // Loads the native library named X25 when the class is first initialised, before any native
      // method can run; if it cannot be found, initialisation fails with UnsatisfiedLinkError.
      System.loadLibrary("X25");
   }

   protected native int connectNative(X25Socket x25Socket);

   protected native void disconnectNative(X25Socket x25Socket);

   private native int selectNative(int timeout);

   /**
    * The int fdSet arguments take IX25FdSetConstant values to name the native set meant.
    */
   private native void fdZeroNative(int fdSet);

   private native void fdSetNative(X25Socket x25Socket , int fdSet);

   private native boolean fdIsSetNative(X25Socket x25Socket , int fdSet);

   private native int sendNative(X25Socket x25Socket , byte[] data , int flags);

   /**
    * Returns null when nothing is read; receive passes flags 0 and receiveObb passes 1.
    */
   private native byte[] receiveNative(X25Socket x25Socket , int flags);

   /**
    * Request codes come from IX25IoctlConstant; data is null in sockState and a 16-byte buffer in
    * receiveObb, which parses it as a header when the call returns 0.
    */
   private native int ioctlNative(X25Socket x25Socket , int request , byte[] data);

   public X25LinuxProvider() throws CommunicationException
   {
      super();

      // Once the static field is set, any later construction throws, so only the first provider
      // starts a polling thread.
      if (this.x25LinuxProvider == null)
      {
         new Thread(this, "X25LinuxProvider").start();
         this.x25LinuxProvider = this;
      }
      else
         throw new CommunicationException("X25LinuxProvider::" + "Providers can be instantiated only once.");
   }

   /**
    * @see com.norvimex.fwk.communication.impl.x25.X25Provider#openAPI()
    */
   public void openAPI() throws CommunicationException
   {
   }

   /**
    * @see com.norvimex.fwk.communication.impl.x25.X25Provider#closeAPI()
    */
   public void closeAPI()
   {
   }

   /**
    * @see com.norvimex.fwk.communication.impl.x25.X25Provider#connect(com.norvimex.fwk.communication.impl.x25.X25Socket)
    */
   public void connect(X25Socket x25Socket) throws CommunicationException
   {
      // A failed native connect throws before the socket enters the map, so run never polls it.
      if (this.connectNative(x25Socket) < 0)
         throw new CommunicationException("X25LinuxProvider::" + "Connect invalid");
      synchronized (this.socketHashMap)
      {
         // The socket is its own key, so registering the same socket twice keeps a single entry.
         this.socketHashMap.put(x25Socket, x25Socket);
      }
   }

   /**
    * @see com.norvimex.fwk.communication.impl.x25.X25Provider#disconnect(com.norvimex.fwk.communication.impl.x25.X25Socket)
    */
   public void disconnect(X25Socket x25Socket)
   {
      // Read before the native call, so the log shows the descriptor the socket held on entry;
      // close resets it to -1 only after this returns.
      int _sock = x25Socket.getSock();

      // Removal waits for the map lock, so it cannot run in the middle of another thread's scan;
      // when close is called from the polling thread itself, the lock is reentrant.
      this.socketHashMap.remove(x25Socket);
      this.disconnectNative(x25Socket);
      logger.info("X25LinuxProvider::" + "Socket: " + _sock + " disconnected ");
   }

   /**
    * @see com.norvimex.fwk.communication.impl.x25.X25Provider#disconnectAll()
    */
   public void disconnectAll()
   {
   }

   public synchronized void run()
   {
      X25Socket _x25Socket;
      Iterator _iterator;

      for (;;)
      {
         // The sets are cleared and rebuilt every round, so sockets connected or disconnected
         // since the last round are picked up.
         this.initializeFd();

         if (this.setFd() == false)
            continue;

         // Blocks in the native select with the timeout value 32200 and ignores the result;
         // readiness is read back per socket below.
         this.selectNative(32200);

         // Iterating a synchronizedMap's values view requires holding the map's lock, so a connect
         // or disconnect from another thread waits until the scan ends.
         synchronized (this.socketHashMap)
         {
            _iterator = this.socketHashMap.values().iterator();

            while (_iterator.hasNext())
            {
               _x25Socket = (X25Socket) _iterator.next();

               /*Check if are Obb (General Problem) event, if yes receive it*/
               if (this.fdIsSetNative(_x25Socket , IX25FdSetConstant.FD_OOB))
               {
                  this.receiveObb(_x25Socket);
                  // receiveObb always returns 0 and may close the socket, which removes it from
                  // the map during the iteration, so the scan stops instead of advancing the
                  // fail-fast iterator.
                  break;
               }
               // Reading takes precedence over writing: a socket ready for both sends on a later
               // round.
               if (this.fdIsSetNative(_x25Socket , IX25FdSetConstant.FD_READ))
               {
                  // A result of 0 means an empty read, a short packet, an error or a closed
                  // socket; each ends this round's scan, so the iterator never continues after
                  // close has changed the map.
                  if (this.receive(_x25Socket) <= 0)
                     break;
               }
               else if (this.fdIsSetNative(_x25Socket , IX25FdSetConstant.FD_WRITE))
               {
                  /*Check if are output request, if yes then send it*/
                  if (this.send(_x25Socket) <= 0)
                     break;
               }
            }
         }
      }
   }

   private void initializeFd()
   {
      this.fdZeroNative(IX25FdSetConstant.FD_READ);
      this.fdZeroNative(IX25FdSetConstant.FD_WRITE);
      this.fdZeroNative(IX25FdSetConstant.FD_OOB);
   }

   private boolean setFd()
   {
      X25Socket _x25Socket;
      Iterator _iterator;

      synchronized (this.socketHashMap)
      {
         _iterator = this.socketHashMap.values().iterator();
         while (_iterator.hasNext())
         {
            _x25Socket = (X25Socket) _iterator.next();
            // A socket joins the write set only while it has queued packets, so select does not
            // wake for idle sockets that can merely be written.
            if (_x25Socket.getOutputMessageList().size() > 0)
            {
               this.fdSetNative(_x25Socket , IX25FdSetConstant.FD_WRITE);
            }
            // Every registered socket is watched for data and out-of-band events.
            this.fdSetNative(_x25Socket , IX25FdSetConstant.FD_READ);
            this.fdSetNative(_x25Socket , IX25FdSetConstant.FD_OOB);
         }
      }
      return true;
   }

   /*Return the number of bytes sent to the net.*/
   private int send(X25Socket x25Socket)
   {
      int _iBytes;
      int _iFlags;

      try
      {

         // The packet leaves the queue before sending; the bytes sent are its header followed by
         // its data.
         X25DataPacket _x25DataPacket = x25Socket.removeFirstOutputMessage();
         ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();
         _byteArrayOutputStream.write(_x25DataPacket.getX25DataPacketHeader().getHeader());
         _byteArrayOutputStream.write(_x25DataPacket.getData());

         // The logged length treats the first 16 bytes as header: a 16-byte header with 84 data
         // bytes sends 100 bytes and logs 84.
         logger.debug("X25LinuxProvider::" + "Send trx, " + "Socket: " + x25Socket.getSock() + " Length: "
               + (_byteArrayOutputStream.toByteArray().length - 16));

         _iFlags = 0;
         _iBytes = this.sendNative(x25Socket , _byteArrayOutputStream.toByteArray() , _iFlags);
      }
      catch (IOException e)
      {
         CommunicationException _communicationException = new CommunicationException(e);
         logger.error("An exception has ocurred.", _communicationException);

         // A write failure reports 0 bytes, which ends run's scan for this round.
         _iBytes = 0;
      }

      return _iBytes;
   }

   /*Return the number of bytes readed from the net.*/
   private int receive(X25Socket x25Socket)
   {
      int _iBytes = 0;
      byte[] _aiByte = null;
      int _iFlags = 0;
      X25DataPacketHeader _x25DataPacketHeader;
      X25InputStream _x25InputStream = null;

      try
      {
         _aiByte = this.receiveNative(x25Socket , _iFlags);
         if (_aiByte == null)
         {
            // The socket state decides: 0 is treated as an empty read, and any other value as a
            // failure that closes the socket.
            if ((_iFlags = this.sockState(x25Socket)) == 0)
            {
               /* non-blocking I/O and without OOB. */
               return _iBytes;
            }
            else
            {
               logger.info("X25LinuxProvider::" + "Socket: " + x25Socket.getSock() + ", Failed to rcv packet "
                     + _iFlags);

               // close removes the socket from the map while run is iterating it; the 0 returned
               // next ends that scan.
               x25Socket.close();
               return _iBytes;
            }
         }
         else
         {
            // A packet of 16 bytes or fewer has no data after its header and is dropped without
            // closing the socket.
            if (_aiByte.length <= 16)
            {
               logger.info("X25LinuxProvider::" + "Socket: " + x25Socket.getSock() + ", Invalid Packet X25 ");
               return _iBytes;
            }
            else
            {
               // The count includes the header: a 116-byte packet returns 116 and adds 100 data
               // bytes.
               _iBytes = _aiByte.length;
               byte[] _aiHeader = new byte[16];
               byte[] _aiData = new byte[_aiByte.length - 16];
               System.arraycopy(_aiByte , 0 , _aiHeader , 0 , 16);
               _x25DataPacketHeader = new X25DataPacketHeader(_aiHeader);

               System.arraycopy(_aiByte , 16 , _aiData , 0 , _aiByte.length - 16);
               // Data are appended first, so a qdm 1 packet only extends the pending message:
               // packets of 40 and 60 data bytes, the first with qdm 1, reach the stream as one
               // 100-byte addByte call.
               x25Socket.addInputMessage(_aiData);

               /* Pass the accumulated message to the input stream unless the qdm flag is 1 */
               if (_x25DataPacketHeader.getQdm() != 1)
               {
                  _x25InputStream = (X25InputStream) x25Socket.getInputStream();

                  byte[] _aiInputMessage = x25Socket.getInputMessage().toByteArray();
                  _x25InputStream.addByte(_aiInputMessage , _aiInputMessage.length);
                  // Resetting after the copy makes the next packet start a new message.
                  x25Socket.getInputMessage().reset();
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any failure, including one from close or from the stream, is logged and reported as 0
         // bytes.
         CommunicationException _communicationException = new CommunicationException(e);

         logger.error("An exception has ocurred.", _communicationException);

         _iBytes = 0;
      }

      // Reached only after a full packet or an exception, since the other cases return earlier; if
      // the exception came before anything was read, 0 is logged.
      logger.debug("X25LinuxProvider::" + "Recive trx, " + "Socket: " + x25Socket.getSock() + " Length: "
            + (_aiByte == null ? 0 : _aiByte.length - 16));

      return _iBytes;
   }

   /*Receive an out-of-band event; always returns 0.*/
   private int receiveObb(X25Socket x25Socket)
   {
      int _iBytes = 0;
      byte[] _aiByte = null;
      // Flags 1 selects the out-of-band read, where receive uses 0.
      int _iFlags = 1;
      X25DataPacketHeader _x25DataPacketHeader;

      try
      {
         _aiByte = this.receiveNative(x25Socket , _iFlags);

         if (_aiByte == null)
         {
            // With no out-of-band packet, state 0 means nothing to do; state 1 is logged as
            // disconnected and other states as connecting or disconnecting, and both cases go on
            // to fetch call data.
            if ((_iFlags = this.sockState(x25Socket)) == 0)
            {
               /* non-blocking I/O and without OOB. */
               return _iBytes;
            }
            if (_iFlags == 1)
            {
               logger.info("X25LinuxProvider::" + "OBB Event, Socket: " + x25Socket.getSock() + ", State: Disconnected");
            }
            else
            {
               logger.info("X25LinuxProvider::" + "OBB Event, Socket: " + x25Socket.getSock()
                     + ", State: (Dis/Con)necting");

            }

            _aiByte = new byte[16];
            // _iFlags now holds the ioctl result, and only 0 lets the 16 bytes be parsed as a
            // header.
            _iFlags = this.ioctlNative(x25Socket , IX25IoctlConstant.SIOC_WANPIPE_GET_CALL_DATA , _aiByte);
            _x25DataPacketHeader = null;

            if (_iFlags == 0)
            {
               _x25DataPacketHeader = new X25DataPacketHeader(_aiByte);
               logger.info(this.decodeObbEvent(x25Socket , _x25DataPacketHeader));
            }

            // The ioctl result is tested first, so the header, still null after a failed ioctl, is
            // never read; the socket stays open only if call data were read and the packet type is
            // 4.
            if ((_iFlags != 0) || (_x25DataPacketHeader.getPacketType() != 4))
               x25Socket.close();
         }
         else
         {
            _x25DataPacketHeader = new X25DataPacketHeader(_aiByte);
            logger.info(this.decodeObbEvent(x25Socket , _x25DataPacketHeader));
            // A directly read out-of-band packet closes the socket for any packet type other than
            // 4.
            if (_x25DataPacketHeader.getPacketType() != 4)
               x25Socket.close();
         }
      }
      catch (Exception e)
      {
         CommunicationException _communicatioException = new CommunicationException(e);

         logger.error("An exception has ocurred.", _communicatioException);

         _iBytes = 0;
      }

      return _iBytes;
   }

   private String decodeObbEvent(X25Socket x25Socket , X25DataPacketHeader x25DataPacketHeader)
   {
      // Every field after the socket number is shown in hexadecimal: a packet type of 19 appears
      // as 13.
      Object[] _arguments = {Integer.toString(x25Socket.getSock()) ,
            Long.toHexString(x25DataPacketHeader.getPacketType()) ,
            Long.toHexString(x25DataPacketHeader.getCause()) ,
            Long.toHexString(x25DataPacketHeader.getDiagnostic()) ,
            Long.toHexString(x25DataPacketHeader.getResult()) ,};
      String _obbString = MessageFormat.format("X25LinuxProvider::"
            + "Sock {0}: OOB: Packet type {1}, Cause {2}, Diagn {3}, Result {4}" , _arguments);

      return _obbString;
   }

   private int sockState(X25Socket x25Socket)
   {
      // No buffer is passed; the returned int is the state code that receive and receiveObb test.
      return this.ioctlNative(x25Socket , IX25IoctlConstant.SIOC_WANPIPE_SOCK_STATE , null);
   }

   /**
    * @return Returns the x25LinuxProvider.
    */
   public X25LinuxProvider getX25LinuxProvider()
   {
      return x25LinuxProvider;
   }

   public void setX25LinuxProvider(X25LinuxProvider linuxProvider)
   {
      // Replaces the static field shared by all instances; setting it to null lets the constructor
      // succeed again and start another polling thread.
      x25LinuxProvider = linuxProvider;
   }
}
