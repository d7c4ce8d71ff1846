package com.norvimex.fwk.communication.impl.pipes;

/**
 * A reply for a remote pipe: the node (the terminal) that must receive it, and the message
 * itself, which the writer interpreters turn into bytes.
 */
public class RemotePipeMessage {

	private String node;
	private Object message;

	/**
	 * @return the node the message goes to
	 */
	public String getNode() {
		return node;
	}

	/**
	 * @param node the node the message goes to
	 */
	public void setNode(String node) {
		this.node = node;
	}

	/**
	 * @return the message
	 */
	public Object getMessage() {
		return message;
	}

	/**
	 * @param message the message
	 */
	public void setMessage(Object message) {
		this.message = message;
	}
}
