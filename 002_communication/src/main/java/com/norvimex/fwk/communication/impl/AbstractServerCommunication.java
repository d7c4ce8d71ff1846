/*
 * Server-side base that keeps the single listener incoming messages are delivered to. During
 * initialize it sets a default name when none is set.
 */
package com.norvimex.fwk.communication.impl;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.IServerCommunication;

public abstract class AbstractServerCommunication extends AbstractCommunication
	implements IServerCommunication {

	protected ICommunicationListener communicationListener;

	/**
	 * Replaces any earlier listener, because only one is held.
	 */
	public void registerListener(ICommunicationListener listener) {
		this.communicationListener = listener;
	}

	public void initialize() throws CommunicationException {
		super.initialize();
		if (this.name == null){
			this.name = "communication";
		}
	}

}
