/*
 * Decodes a request frame into a P2PERequest: bytes 0-1 hold the terminal id, 2-3 the message id
 * and 4-7 the size, read big-endian unless the order is set to LITTLE_ENDIAN.
 */
package com.norvimex.fwk.communication.impl.pipes.p2pe;

import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.InterpreterException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.ArrayUtils;

public class P2PERequestInterpreter implements IInterpreter, IByteOrderAware {
	private int order = BIG_ENDIAN;

	public Class getInputType() {
		return byte[].class;
	}

	public Class getOutputType() {
		return com.norvimex.fwk.communication.impl.pipes.p2pe.P2PERequest.class;
	}

	public Object transform(Object input) throws InterpreterException {
		byte[] inputByteArray = (byte[]) input;

		P2PERequest request = new P2PERequest();
		/* Convierto la trama en dos short y un int */
		ByteBuffer terminalId = ByteBuffer.wrap(ArrayUtils.subarray(inputByteArray, 0, 2));
		// subarray clips to the input length, so a frame shorter than eight bytes makes the later
		// getShort or getInt throw BufferUnderflowException.
		ByteBuffer messageId = ByteBuffer.wrap(ArrayUtils.subarray(inputByteArray, 2, 4));
		ByteBuffer size = ByteBuffer.wrap(ArrayUtils.subarray(inputByteArray, 4, 8));

		// Bytes 00 05 read big-endian give 5 and read little-endian give 1280.
		if (order == LITTLE_ENDIAN) {
			// Acomodo el orden de los bytes en orden Intel
			terminalId.order(ByteOrder.LITTLE_ENDIAN);
			messageId.order(ByteOrder.LITTLE_ENDIAN);
			size.order(ByteOrder.LITTLE_ENDIAN);
		}

		request.setTerminalId(terminalId.getShort());
		request.setMessageId(messageId.getShort());
		request.setSize(size.getInt());

		return request;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
