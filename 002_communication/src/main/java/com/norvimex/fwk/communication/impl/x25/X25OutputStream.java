package com.norvimex.fwk.communication.impl.x25;

import java.io.IOException;
import java.io.OutputStream;

public class X25OutputStream extends OutputStream {

	X25Socket x25Socket= null;

	X25OutputStream(X25Socket x25Socket) {
		super();

		this.x25Socket= x25Socket;
	}

	/**
	 * Queues the byte as a message of its own.
	 */
	public void write(int b) throws IOException {
		write(new byte[] {(byte) b});
	}

	/**
	 * Queues len bytes from off as one message, split as write(byte[]) does.
	 */
	public void write(byte[] aiByte, int off, int len) throws IOException {
		byte[] aiMessage= new byte[len];
		System.arraycopy(aiByte, off, aiMessage, 0, len);
		write(aiMessage);
	}

	/**
	 * Splits the array into chunks of at most 128 bytes, queued in order on the socket. Every
	 * chunk except the last has Qdm 0x01; the last keeps a zeroed header. 300 bytes give 128 and
	 * 128 with Qdm 1, then 44; 256 bytes give 128 with Qdm 1, then 128. An empty array queues
	 * nothing.
	 */
	public void write(byte[] aiByte) throws IOException {
		byte[] aiPacket= null;

		X25DataPacket x25DataPacket= null;
		
		int iCurrentPosition= 0;
		while (iCurrentPosition<aiByte.length) {

			if ((aiByte.length-iCurrentPosition)>X25DataPacket.getLengthMax()) {
				aiPacket= new byte[X25DataPacket.getLengthMax()];
				
				//Copiar el array original al portador
				System.arraycopy(aiByte, iCurrentPosition, aiPacket, 0, X25DataPacket.getLengthMax());

				X25DataPacketHeader x25DataPacketHeader= new X25DataPacketHeader();
				x25DataPacketHeader.setQdm((byte)0x01);

				x25DataPacket= new X25DataPacket(aiPacket, x25DataPacketHeader);
			} else {
				aiPacket= new byte[aiByte.length-iCurrentPosition];
		
				//Copiar el array original al portador
				System.arraycopy(aiByte, iCurrentPosition, aiPacket, 0, aiByte.length-iCurrentPosition);

				x25DataPacket= new X25DataPacket(aiPacket);
			}

			x25Socket.addOuputMessage(x25DataPacket);
		
			// Stepping by the full maximum is exact because only the final chunk can be shorter.
			iCurrentPosition+= X25DataPacket.getLengthMax();
		}
	}
}
