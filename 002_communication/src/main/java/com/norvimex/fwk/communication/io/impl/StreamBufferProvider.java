package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.EndOfStreamException;
import com.norvimex.fwk.communication.io.IBufferProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.net.io.SocketInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps any kind of input/output stream object with buffers
 * to make IO operations more efficient.
 * 
 * Multiple call to the same provider for i/o operations will
 * return progresive data, that means that data is never repeated 
 * and always continue from where the last call left.
 */
public class StreamBufferProvider implements IBufferProvider{

    static final Logger logger = LoggerFactory.getLogger(StreamBufferProvider.class);
    
    public final static int DEFAULT_BUFFER_SIZE = 4096;

    
    private InputStream inputStream;
    private OutputStream outputStream;
    
    
    public StreamBufferProvider(InputStream inputStream, OutputStream outputStream) {
        this(  inputStream,   outputStream,   DEFAULT_BUFFER_SIZE );
        
        
    }

    
	public StreamBufferProvider(InputStream inputStream, OutputStream outputStream, int bufferSize){
	    this.inputStream = new BufferedInputStream(inputStream,bufferSize);
        this.outputStream = new BufferedOutputStream(outputStream,bufferSize);
        
    }
	
	/**
	 * Reads the input through a SocketInputStream bound to the
	 * given socket, without an input buffer; only the output is buffered.
	 * 
	 * @param socket
	 * @param inputStream
	 * @param outputStream
	 * @param bufferSize
	 */
	public StreamBufferProvider(Socket socket, InputStream inputStream, OutputStream outputStream, int bufferSize){
        // Input is not buffered here; closing this stream also closes the socket.
        this.inputStream = new SocketInputStream(socket,inputStream);
        this.outputStream = new BufferedOutputStream(outputStream,bufferSize);
        
    }
	
	/**
	 * Reads up to size bytes; throws EndOfStreamException if the
	 * end of stream is reached before.
	 */
    public byte[] read(int size) {
        
        try {
            
        	int readed =0; 
            int b=0;
            byte[] responseByteArray= new byte[size];
            
            if(logger.isDebugEnabled())
            {
            	logger.debug("Waiting to Read - Size: "+size);
            }
            
            // readed < size is tested first, so no extra byte is consumed once the array is full;
            // reading one byte at a time relies on the buffered stream.
            while(readed < size && (b=inputStream.read())!=-1){
                responseByteArray[readed++]= (byte)b;
                
                
            }
            
            if(logger.isDebugEnabled())
            {
            	logger.debug("Readed: "+readed+" - Size: "+size);
            }
            
            // Reaching end of stream before size bytes throws, and any bytes already read are
            // discarded.
            if(b== -1){
                throw new EndOfStreamException("End of stream reached");
            }
            
            if(readed<size){
            	
                logger.warn("Readed size different than expected. Expected:"+size+" Readed: "+readed);
                
            }
            
            return responseByteArray;
        
        }catch (OutOfMemoryError e) {
            throw new CommunicationException("Error reading message. Message should be very long. Header lenght: "+size);
        }    
        catch (IOException e) {
            throw new CommunicationException("Exception while reading stream: ", e);
        }
    }
	
    
    public int write(byte[] data) {
        try{
            
        	outputStream.write(data);
            // Every write is flushed, so data goes out at once instead of waiting for the buffer
            // to fill.
            outputStream.flush();
            return data.length;
        
        }catch(IOException e){
            throw new CommunicationException("Error writing to socket",e);
        }
    }   
    
	public void initialize() {
        
    }

   

}
