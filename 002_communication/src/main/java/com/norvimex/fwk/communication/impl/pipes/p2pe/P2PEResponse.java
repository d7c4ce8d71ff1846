/*
 * Carries the result sent back for a request: the return code (0 on success), the echoed message
 * id and the byte length of the listener's reply, left 0 otherwise.
 */
package com.norvimex.fwk.communication.impl.pipes.p2pe;

import java.io.Serializable;

public class P2PEResponse implements Serializable {
	private static final long serialVersionUID = -1100072917754447377L;
	
	private short returnCode;
	private short messageId;
	private int size;

	public short getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(short returnCode) {
		this.returnCode = returnCode;
	}

	public short getMessageId() {
		return messageId;
	}

	public void setMessageId(short messageId) {
		this.messageId = messageId;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
