/*
 * Splits a byte body into a sequence of fixed-size frames and reads one such frame back. Each
 * frame starts with a 21-byte ASCII header. format slices the body across numbered chunks that all
 * carry the same terminal, date and time, plus their own position and the total count. parse turns
 * one received frame into an instance whose body is everything after the header. Fields must be
 * set through the setters before format, which needs terminal, date, time and body to be non-null.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.util.file4690.util.StringUtilities;

public class SequencePipePacket {

	
	private String version;
	private Integer terminal;
	private String date;
	private String time;
	private Integer messageNumber;
	private Integer messageTotal;
	

	/**
	 * Payload kept by reference: setBody stores the array given and getBody returns that same
	 * array.
	 */
	private byte[] body;


	/**
	 * Header size: version 1 + terminal 4 + date 6 + time 6 + message number 2 + total 2 bytes.
	 */
	public static int HEADER_LENGHT = 21;


	/**
	 * Every returned chunk is exactly chunksSize bytes, so each carries chunksSize - 21 payload
	 * bytes; an empty body yields zero chunks.
	 */
	public byte[][] format(int chunksSize) throws CommunicationException {

		if(chunksSize <= HEADER_LENGHT+1)
		{
			throw new CommunicationException("Chunksize cant be lower than 22. Header lenght is 21 and at least 1 byte should be included in packages.");
		}
		byte[][] ret;
		int chunksNumber;
		
		// Chunk count is the ceiling of body length over payload size: a 50-byte body with
		// chunksSize 41 gives payload 20, quotient 2 and remainder 10, hence 3 chunks.
		int remainder = (this.getBody().length % (chunksSize - HEADER_LENGHT) );
		int quotient = (this.getBody().length / (chunksSize - HEADER_LENGHT) );
		
		if(remainder > 0)
		{
			chunksNumber = quotient + 1;
		}else
		{
			chunksNumber = quotient;
		}
		
		// The limit follows from the two-digit message number and total fields.
		if(chunksNumber > 99)
		{
			throw new CommunicationException("Body needs more than 99 chunks. Header message number and total are 2 digits long.");
		}
		ret = new byte[chunksNumber][chunksSize];
		
		// The body is copied into a buffer sized to whole chunks so the last chunk's unused tail
		// is zeros; in the example above, bytes 50 to 59 are padding.
		byte[] body = new byte[chunksNumber * (chunksSize - HEADER_LENGHT)];
		System.arraycopy(this.getBody(), 0, body, 0, this.getBody().length );
		
		for(int j=this.getBody().length ; j< body.length; j++)
		{
			body[j] = 0;
		}
		
		
		for(int i=0; i < chunksNumber;i++)
		{
			
			// The version digit written is the constant 1, not the version field.
			byte [] version = StringUtilities.fillLeft("1", '0', 1).getBytes();
			byte [] terminal = StringUtilities.fillLeft(this.getTerminal().toString(), '0', 4).getBytes();
			// date and time must encode to at least 6 bytes each, or the copies below throw; only
			// their first 6 bytes are sent.
			byte [] date = this.getDate().getBytes();
			byte [] time = this.getTime().getBytes();
			// Message numbers are 1-based: chunk i carries i+1 of chunksNumber.
			byte [] nroMsg = StringUtilities.fillLeft(String.valueOf(i+1), '0', 2).getBytes();
			byte [] totMsg = StringUtilities.fillLeft(String.valueOf(chunksNumber), '0', 2).getBytes();
			
			System.arraycopy(version, 0, ret[i], 0, 1);
			System.arraycopy(terminal, 0, ret[i], 1, 4);
			System.arraycopy(date, 0, ret[i], 5, 6);
			System.arraycopy(time, 0, ret[i], 11, 6);
			System.arraycopy(nroMsg, 0, ret[i], 17, 2);
			System.arraycopy(totMsg, 0, ret[i], 19, 2);

			System.arraycopy(body, i*(chunksSize-HEADER_LENGHT), ret[i], HEADER_LENGHT, chunksSize - HEADER_LENGHT);
			
		}
		
		
		return ret;
		
		
		
	}


	/**
	 * Accepts only frames longer than 22 bytes; the body is every byte after the header, so zero
	 * padding added by format stays in it.
	 */
	public static SequencePipePacket parse(byte[] onePipeReadBytes) throws CommunicationException {

		if(onePipeReadBytes != null && onePipeReadBytes.length > HEADER_LENGHT+1)
		{
			
			SequencePipePacket ret = new SequencePipePacket();
			
			// Any parse or copy failure, such as non-digit header text, surfaces as a
			// CommunicationException carrying the cause.
			try
			{
				byte[] tempVersion = new byte[1];
				byte[] tempTerminal = new byte[4];
				byte[] tempDate = new byte[6];
				byte[] tempTime = new byte[6];
				byte[] tempMessageNumber = new byte[2];
				byte[] tempMessageTotal = new byte[2];
				byte[] tempBody = new byte[onePipeReadBytes.length-HEADER_LENGHT];
				
				
				
				System.arraycopy(onePipeReadBytes, 0, tempVersion, 0, 1);
				System.arraycopy(onePipeReadBytes, 1, tempTerminal, 0, 4);
				System.arraycopy(onePipeReadBytes, 5, tempDate, 0, 6);
				System.arraycopy(onePipeReadBytes, 11, tempTime, 0, 6);
				System.arraycopy(onePipeReadBytes, 17, tempMessageNumber, 0, 2);
				System.arraycopy(onePipeReadBytes, 19, tempMessageTotal, 0, 2);
				System.arraycopy(onePipeReadBytes, 21, tempBody, 0, tempBody.length);
				
				
				ret.setVersion(new String(tempVersion));
				ret.setBody(tempBody);
				ret.setDate(new String(tempDate));
				ret.setTime(new String(tempTime));
				ret.setMessageNumber(new Integer( new String(tempMessageNumber) ));
				ret.setMessageTotal(new Integer( new String(tempMessageTotal) ));
				ret.setTerminal(new Integer( new String(tempTerminal) ));
			
			}catch(Exception e)
			{
				throw new CommunicationException("Error while parsing pipe header",e);
			}
				
				
			// A zero or negative position or total is rejected even when the header parsed.
			if(ret.getMessageNumber().intValue() > 0 && ret.getMessageTotal().intValue() >0)
			{
				return ret;
			}else
			{
				throw new CommunicationException("MessageNumber or MessageTotal must be >= 1");
			}	
		}else
		{	
			throw new CommunicationException("PipeBytes format incorrect");
		}
		
		
	}
	
	//getter's and setter's
	
	public byte[] getBody() {
		return body;
	}
	public void setBody(byte[] body) {
		this.body = body;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public Integer getMessageNumber() {
		return messageNumber;
	}
	public void setMessageNumber(Integer messageNumber) {
		this.messageNumber = messageNumber;
	}
	public Integer getMessageTotal() {
		return messageTotal;
	}
	public void setMessageTotal(Integer messageTotal) {
		this.messageTotal = messageTotal;
	}
	public Integer getTerminal() {
		return terminal;
	}
	public void setTerminal(Integer terminal) {
		this.terminal = terminal;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	
	
	
	
	
	
}
