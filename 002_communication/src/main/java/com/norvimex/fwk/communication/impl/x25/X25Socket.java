/*
 * Holds the state of one X25 connection that an X25Provider drives: the addresses and call options
 * it was opened with, the socket descriptor, a queue of packets waiting to be sent and a buffer of
 * received bytes. The application queues X25DataPacket objects through addOuputMessage, and the
 * provider's thread takes them from the head of that list. Incoming data bytes are appended with
 * addInputMessage and later handed on by the provider to the X25InputStream. The descriptor in
 * sock is read and written under the object's own lock, and -1 marks the socket as not connected.
 */
package com.norvimex.fwk.communication.impl.x25;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.impl.ISocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

public class X25Socket implements ISocket
{

   X25Provider x25Provider;

   X25InputStream inputStream;

   X25OutputStream outputStream;

   /**
    * Packets waiting to be sent, oldest first; every access in this class locks the list itself,
    * not the socket.
    */
   LinkedList outputMessageList = new LinkedList();

   /**
    * Data bytes received over several packets collect here until the provider copies them to the
    * input stream and resets the buffer.
    */
   ByteArrayOutputStream inputMessage = new ByteArrayOutputStream();

   /**
    * -1 means not connected; isConnected treats any value from 0 up as connected, and close sets
    * it back to -1 after disconnecting.
    */
   int sock = -1;

   boolean active = false;

   String card = null;

   String interfaceId = null;

   String sourceNumber = null;

   String destinationNumber = null;

   /**
    * Stays "None" unless the constructor is given a non-null value; the same holds for facilities.
    */
   String userData = "None";

   String facilities = "None";

   short logicalChannel = 0;

   long eventHandlerPtr = 0;

   long eventDataPtr = 0;

   /**
    * Connects through the given provider, kept as x25Provider, after the streams are created, so
    * data arriving right after connect finds both streams set. Any exception from connect is wrapped in a CommunicationException.
    */
   protected X25Socket(String _cardString,
                       String _interfaceString,
                       String _sourceString,
                       String _destinationString,
                       String _facilities,
                       String _userData,
                       X25Provider _x25Provider) throws CommunicationException
   {
      this.x25Provider = _x25Provider;
      this.card = _cardString;
      this.interfaceId = _interfaceString;
      this.sourceNumber = _sourceString;
      this.destinationNumber = _destinationString;
      if (_userData != null)
      {
         this.userData = _userData;
      }
      if (_facilities != null)
      {
         this.facilities = _facilities;
      }

      this.inputStream = new X25InputStream(this);
      this.outputStream = new X25OutputStream(this);

      try
      {
         this.x25Provider.connect(this);
      }
      catch (Exception e)
      {
         throw new CommunicationException("An exception has occurred", e);
      }
   }

   /**
    * Leaves the provider and both streams null, so they must be set through the setters before
    * close or the stream getters are used.
    */
   public X25Socket()
   {
   }

   public void close() throws CommunicationException
   {
      // If either stream's close throws, the provider disconnect and the reset of sock below are
      // skipped, and the socket keeps its descriptor.
      try
      {
         this.inputStream.close();
         this.outputStream.close();
      }
      catch (IOException e)
      {
         throw new CommunicationException("An exception has occurred", e);
      }
      try
      {
         this.x25Provider.disconnect(this);
      }
      catch (Exception e)
      {
         throw new CommunicationException("An exception has occurred", e);
      }

      // The socket is marked as not connected only after the provider has released it.
      this.setSock(-1);
   }

   public String getCard()
   {
      return this.card;
   }

   public String getDestinationNumber()
   {
      return this.destinationNumber;
   }

   public String getSourceNumber()
   {
      return this.sourceNumber;
   }

   public short getLogicalChannel()
   {
      return this.logicalChannel;
   }

   /**
    * sock is read and written under this object's lock, so a value set by the provider thread is
    * seen here.
    */
   public int getSock()
   {
      int _sock;
      synchronized (this)
      {
         _sock = this.sock;
      }
      return _sock;
   }

   public void setCard(String card)
   {
      this.card = card;
   }

   public void setDestinationNumber(String destinationNumber)
   {
      this.destinationNumber = destinationNumber;
   }

   public void setLogicalChannel(short _logicalChannel)
   {
      this.logicalChannel = _logicalChannel;
   }

   public void setSock(int _sock)
   {
      synchronized (this)
      {
         this.sock = _sock;
      }
   }

   /**
    * The provider takes packets from the head of this list, one each time the socket is ready for
    * writing. The application's thread and the provider's share the list, so both lock it.
    */
   public void addOuputMessage(X25DataPacket _x25DataPacket)
   {
      synchronized (this.outputMessageList)
      {
         this.outputMessageList.add(_x25DataPacket);
      }
   }

   /**
    * Takes the packet at the head of the list, under the lock that addOuputMessage takes.
    */
   public X25DataPacket removeFirstOutputMessage()
   {
      synchronized (this.outputMessageList)
      {
         // LinkedList.removeFirst throws NoSuchElementException on an empty list; the provider
         // calls this only for sockets it put in the write set, which requires a non-empty list at
         // that time.
         return (X25DataPacket) this.outputMessageList.removeFirst();
      }
   }

   /**
    * Reads the packet at the head of the list, under the lock that addOuputMessage takes.
    */
   public X25DataPacket getFirstOutputMessage()
   {
      synchronized (this.outputMessageList)
      {
         // Throws NoSuchElementException if nothing is queued.
         return (X25DataPacket) this.outputMessageList.getFirst();
      }
   }

   /**
    * Returns the live list rather than a copy, so a caller that changes or iterates it has to lock
    * on it as the methods above do.
    */
   public LinkedList getOutputMessageList()
   {
      return this.outputMessageList;
   }

   public void addInputMessage(byte[] _aiByte) throws IOException
   {
      // Appends the whole array; the buffer keeps growing across packets until the provider resets
      // it.
      this.inputMessage.write(_aiByte);
   }

   public ByteArrayOutputStream getInputMessage()
   {
      return this.inputMessage;
   }

   public boolean isActive()
   {
      return this.active;
   }

   public void setActive(boolean active)
   {
      this.active = active;
   }

   public boolean isConnected()
   {
      boolean _connected;
      synchronized (this)
      {
         // A descriptor of 0 counts as connected; only negative values, such as the -1 set by
         // close, do not.
         _connected = (this.sock >= 0);
      }
      return _connected;
   }

   public long getEventHandlerPtr()
   {
      return this.eventHandlerPtr;
   }

   public void setEventHandlerPtr(long eventHandlerPtr)
   {
      this.eventHandlerPtr = eventHandlerPtr;
   }

   public long getEventDataPtr()
   {
      return this.eventDataPtr;
   }

   public void setEventDataPtr(long eventDataPtr)
   {
      this.eventDataPtr = eventDataPtr;
   }

   public Object getSocket()
   {
      // Callers working through ISocket get this X25Socket itself.
      return this;
   }

   public String getUserData()
   {
      return userData;
   }

   public void setUserData(String userData)
   {
      this.userData = userData;
   }

   public String getFacilities()
   {
      return facilities;
   }

   public void setFacilities(String facilities)
   {
      this.facilities = facilities;
   }

   public X25Provider getX25Provider()
   {
      return x25Provider;
   }

   public void setX25Provider(X25Provider provider)
   {
      x25Provider = provider;
   }

   public void setOutputMessageList(LinkedList outputMessageList)
   {
      // Replaces the list object, so from then on the methods above lock and use the new list.
      this.outputMessageList = outputMessageList;
   }

   public String getInterfaceId()
   {
      return interfaceId;
   }

   public void setInterfaceId(String interfaceId)
   {
      this.interfaceId = interfaceId;
   }

   public void setInputMessage(ByteArrayOutputStream inputMessage)
   {
      this.inputMessage = inputMessage;
   }

   public void setInputStream(InputStream inputStream)
   {
      // The cast throws ClassCastException for any stream that is not an X25InputStream; the
      // provider casts getInputStream back to that type when it delivers data.
      this.inputStream = (X25InputStream) inputStream;
   }

   public void setOutputStream(OutputStream outputStream)
   {
      // The cast throws ClassCastException for any stream that is not an X25OutputStream.
      this.outputStream = (X25OutputStream) outputStream;
   }

   public void setSourceNumber(String sourceNumber)
   {
      this.sourceNumber = sourceNumber;
   }

   /**
    * @return  Returns the input stream.
    */
   public InputStream getInputStream() throws CommunicationException
   {
      return inputStream;
   }

   /**
    * @return  Returns the output stream.
    */
   public OutputStream getOutputStream() throws CommunicationException
   {
      return outputStream;
   }
}
