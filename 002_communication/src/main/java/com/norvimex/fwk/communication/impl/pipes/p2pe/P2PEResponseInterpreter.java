/*
 * Encodes a P2PEResponse into an eight-byte frame that mirrors the request layout: return code at
 * 0, message id at 2 and size at 4, big-endian unless set to LITTLE_ENDIAN.
 */
package com.norvimex.fwk.communication.impl.pipes.p2pe;

import com.norvimex.fwk.interpreter.IInterpreter;
import com.norvimex.fwk.interpreter.InterpreterException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Transforma el objeto P2PEResponse en un ByteArray.
 * 
 */
public class P2PEResponseInterpreter implements IInterpreter, IByteOrderAware {
	private int order = BIG_ENDIAN;

	public Class getInputType() {
		return com.norvimex.fwk.communication.impl.pipes.p2pe.P2PEResponse.class;
	}

	public Class getOutputType() {
		return byte[].class;
	}

	public Object transform(Object input) throws InterpreterException {
		P2PEResponse response = (P2PEResponse) input;

		/* Parseo a trama binaria */
		ByteBuffer result = ByteBuffer.allocate(8);
		if (order == LITTLE_ENDIAN) {
			result.order(ByteOrder.LITTLE_ENDIAN);
		}

		// Absolute puts leave the position unchanged, and array returns all eight bytes: return
		// code 8 becomes 00 08 big-endian or 08 00 little-endian.
		result.putShort(0, response.getReturnCode());
		result.putShort(2, response.getMessageId());
		result.putInt(4, response.getSize());

		return result.array();
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
