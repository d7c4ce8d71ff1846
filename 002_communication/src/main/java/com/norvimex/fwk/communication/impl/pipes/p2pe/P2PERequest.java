/*
 * Holds the fields decoded from an eight-byte request frame: a terminal id, a message id and the
 * expected byte length of the request file's payload after its six-byte id.
 */
package com.norvimex.fwk.communication.impl.pipes.p2pe;

import java.io.Serializable;

public class P2PERequest implements Serializable {
	private static final long serialVersionUID = 8501217521424708803L;

	private short terminalId;
	private short messageId;
	private int size;

	public short getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(short terminalId) {
		this.terminalId = terminalId;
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
