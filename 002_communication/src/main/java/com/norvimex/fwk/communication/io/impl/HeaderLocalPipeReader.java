/*
 * Rebuilds a message that HeaderLocalPipeWriter split into packets. Each packet has a 10-byte
 * header followed by its payload. Packets are read one by one until the sequence number reaches
 * the total, their order and totals are checked, and the payloads are joined.
 */
package com.norvimex.fwk.communication.io.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.io.IBufferProvider;
import com.norvimex.fwk.communication.io.IReader;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderLocalPipeReader implements IReader {
	static final Logger logger = LoggerFactory.getLogger(HeaderLocalPipeReader.class);

	/**
	 * The header holds five 16-bit little-endian fields: message id, sequence number, total
	 * sequence, terminal and data size.
	 */
	private static final int HEADER_LENGTH = 10;
		
	/**
	 * Cloning works because IReader extends Cloneable. The copy is shallow, which is enough
	 * because the class has no instance fields.
	 */
	public IReader newInstance() {
		try {
			return (IReader)clone();
		} catch (CloneNotSupportedException e) {
			logger.error("An exception has occurred.", e);
			return null;
		}
	}

	public byte[] readMessage(IBufferProvider bufferProvider) throws CommunicationException {
		ArrayList aux = new ArrayList();
		PipePacket pkt = null;
		int cSecuence=0;
		int tSecuence=0;
		int cantBt=0;

		do {
			pkt = readPacket(bufferProvider);
			// A tSecuence of 0 means no packet has been read yet, so the first packet sets the
			// expected total.
			if(tSecuence==0) {
				tSecuence = pkt.getTotalSequence();
			}
			if(tSecuence != pkt.getTotalSequence()) {
				logger.warn("Dos paquetes seguidos tienen distinto numero de total secuence. Total esperado=" + tSecuence + " - Total recibido: " + pkt.getTotalSequence() + ". El paquete fue cortado, definir comportamiento para descartar proximo paquete.");
				return null;
			}
			// Sequence numbers must run 1, 2, 3 and so on. A gap or repeat returns null, and any
			// later packets of that message stay unread in the provider.
			if(cSecuence != pkt.getSequenceNumber() - 1) {
				logger.warn("El secuenceNumber actual:" + pkt.getSequenceNumber() + " es distinto al esperado:" + cSecuence + ". El paquete fue cortado, definir comportamiento para descartar proximo paquete");
				return null;
			}
			cSecuence = pkt.getSequenceNumber();
			cantBt += pkt.getDataSize();
			aux.add(pkt);
		} while (cSecuence < tSecuence);
		
		// Joins the payloads in arrival order, for example 29990 and 10 bytes into one array of
		// 30000 bytes.
		byte[] res = new byte[cantBt];
		int cant=0;
		for (int i = 0; i < aux.size(); i++) {
			pkt = (PipePacket)aux.get(i);
			System.arraycopy(pkt.getData(),0,res,cant,pkt.getDataSize());
			cant += pkt.getDataSize();
		}
		return res;
	}

	/**
	 * Reads an unsigned 16-bit little-endian value, for example bytes 0x34, 0x12 give 0x1234,
	 * which is 4660, so results are always between 0 and 65535.
	 */
	private int convertToInt(byte[] valor, int byteComienzo) {
		return (((valor[byteComienzo] & 0XFF)) | ((valor[byteComienzo + 1] & 0XFF) << 8));
	}
	
	private byte[] readBytes(int bytes, IBufferProvider bufferProvider) {
		return bufferProvider.read(bytes);
	}
	
	/**
	 * Assumes the provider returns the full number of bytes requested, first for the header and
	 * then for dataSize bytes of payload.
	 */
	private PipePacket readPacket(IBufferProvider bufferProvider) {
		PipePacket pkt = new PipePacket();
		byte[] header = readBytes(HEADER_LENGTH, bufferProvider);
		if(logger.isDebugEnabled()) {
			logger.debug("Header Size = " + header.length + " - Header leidos: " + header + " - Header String: " + new String(header));
		}
		pkt.setMessageId(convertToInt(header,0));
		pkt.setSequenceNumber(convertToInt(header,2));
		pkt.setTotalSequence(convertToInt(header,4));
		pkt.setTerminal(convertToInt(header,6));
		pkt.setDataSize(convertToInt(header,8));
		if(logger.isDebugEnabled()) {
			logger.debug("Header interpretado: " + pkt.toString());
		}
		byte[] aux = readBytes(pkt.getDataSize(),bufferProvider);
		pkt.setData(aux);
		if(logger.isDebugEnabled()) {
			logger.debug("Paquete leido: " + new String(aux));
		}
		return pkt;
	}
}
