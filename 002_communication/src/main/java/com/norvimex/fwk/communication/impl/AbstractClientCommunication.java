/*
 * Client-side base that adds a settable host name to the shared communication state. Its
 * connection-failure and retry-sleep getters report zero, and their setters discard the value.
 */
package com.norvimex.fwk.communication.impl;

import com.norvimex.fwk.communication.IClientCommunication;

public abstract class AbstractClientCommunication extends AbstractCommunication
	implements IClientCommunication {


	protected String hostName;


	public String getHostName() {
		return hostName;
	}


	public void setHostName(String _hostName) {
		this.hostName = _hostName;

	}





	public int getConnectionFailureCount() {

		return 0;
	}

	public int getMaxConnectionFailureCount() {

		return 0;
	}

	public int getRetrySleep() {

		return 0;
	}

	public void setMaxConnectionFailureCount(int value) {


	}

	public void setRetrySleep(int value) {
	}


}
