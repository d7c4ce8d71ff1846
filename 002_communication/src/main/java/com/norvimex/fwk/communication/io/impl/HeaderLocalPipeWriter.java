/*
 * Splits a message into packets, each a 10-byte little-endian header followed by up to packetLimit
 * minus 10 bytes of payload, and writes each packet in one call. All packets of a message share an
 * id taken from a counter shared by all writers. HeaderLocalPipeReader reverses this format.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.IWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderLocalPipeWriter implements IWriter {
	static final Logger logger = LoggerFactory.getLogger(HeaderLocalPipeWriter.class);
	private static final int HEADER_LENGTH = 10;
	/**
	 * Static, so every writer in the JVM shares one id sequence, and it is guarded by the class
	 * lock.
	 */
	private static int currentId = 1;
	/**
	 * Includes the header, so the default gives 29990 payload bytes per packet. packetLimit minus
	 * 10 must fit in a short for the sizeTrans cast.
	 */
	private int packetLimit = 30000;

	public void writeMessage(byte[] message, IBufferProvider bufferProvider) throws CommunicationException {
		int cBytes = message.length;
		short sizeTrans=0;
		int cSecuence = 0; 	//Numero de secuencia actual, desde 1. 
		int tSecuence = 0;	//Total de paquetes a enviar
		int offset = 0;		//offset para calcular donde colocar el proximo paquete

		cSecuence = 1;	
		// For example, 60000 bytes give 60000 / 29990 = 2 with a remainder of 20, so 3 packets. An
		// empty message still gives 1 packet with no payload.
		tSecuence = cBytes / (packetLimit - HEADER_LENGTH);
		if(cBytes % (packetLimit - HEADER_LENGTH) > 0 || cBytes == 0) {
			tSecuence++;
		}

		int messageId;
		// Reading and advancing the id together under the lock keeps concurrent writers from
		// getting the same id.
		synchronized(HeaderLocalPipeWriter.class) {
			messageId = currentId;
			generateNextId();
		}

		do {
			if(logger.isDebugEnabled()) {
				logger.debug("Escribiendo mensaje " + messageId + ". Total bytes: " + cBytes + ". Secuencia " + cSecuence + "/" + tSecuence);
			}
			sizeTrans=0;
			if(cBytes > (packetLimit - HEADER_LENGTH)) {
				sizeTrans = (short)(packetLimit-HEADER_LENGTH);
			}
			else {
				sizeTrans = (short)cBytes;
			}
			PipePacket pkt = new PipePacket();
			pkt.setMessageId(messageId);
			pkt.setSequenceNumber(cSecuence);
			pkt.setTotalSequence(tSecuence);
			pkt.setDataSize(sizeTrans);
			short terminal = 0;
			pkt.setTerminal(terminal);
			byte[] data = null;
			if(data == null || data.length != sizeTrans) {
				data = new byte[sizeTrans];
			}
			System.arraycopy(message,offset,data,0,sizeTrans);
			pkt.setData(data);
			writePacket(pkt, bufferProvider);		
			cSecuence++;
			cBytes -= sizeTrans;
			offset += sizeTrans;
		} while( cBytes > 0 );
		
	}

	/**
	 * Wraps after Short.MAX_VALUE (32767) back to 1, so ids stay between 1 and 32767 and fit the
	 * 16-bit field. Callers must hold the class lock.
	 */
	private void generateNextId() {
		if(currentId == Short.MAX_VALUE) {
			currentId = 1;
		}
		else {
			currentId++;
		}
	}

	/**
	 * Writes the low byte first and then the next byte, which matches convertToInt in the reader.
	 * Bits above 16 are dropped.
	 */
	private void convertToByte(int valor, byte[] buffer, int byteComienzo) {
		buffer[byteComienzo] = (byte)((valor) & 0XFF);
		buffer[byteComienzo + 1] = (byte)((valor >> 8) & 0XFF);
	}

	/**
	 * Builds the header and payload in one buffer so that each packet goes out in a single
	 * provider write.
	 */
	private void writePacket(PipePacket pkt, IBufferProvider bufferProvider) {
		byte[] buffer = null;
		
		buffer = new byte[HEADER_LENGTH + pkt.getDataSize()];
		convertToByte(pkt.getMessageId(),buffer,0);
		convertToByte(pkt.getSequenceNumber(),buffer,2);
		convertToByte(pkt.getTotalSequence(),buffer,4);
		convertToByte(pkt.getTerminal(),buffer,6);
		convertToByte(pkt.getDataSize(),buffer,8);
		System.arraycopy(pkt.getData(),0,buffer,HEADER_LENGTH,pkt.getDataSize());
		bufferProvider.write(buffer);
	}

	public int getPacketLimit() {
		return packetLimit;
	}

	public void setPacketLimit(int packetLimit) {
		this.packetLimit = packetLimit;
	}
	
}
