/*
 * Creates X25 circuits for an asynchronous client. When asked for a socket, it reads card, source,
 * destination, facilities and user data from the owning X25AsyncClientCommunication and builds an
 * X25Socket with them and the shared provider. The provider must be set before
 * createSocketQualifier is called. Both that method and the identification string cast
 * asyncClientCommunication to X25AsyncClientCommunication, so any other type fails with
 * ClassCastException.
 */
package com.norvimex.fwk.communication.impl.x25;

import com.norvimex.fwk.communication.CommunicationException;
import com.norvimex.fwk.communication.IAsyncClientCommunication;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.impl.AbstractAsyncListenerWorkerContent;
import com.norvimex.fwk.communication.impl.ISocket;
import com.norvimex.fwk.interpreter.IInterpreterManager;

public class X25AsyncListenerWorkerContent extends AbstractAsyncListenerWorkerContent {

    private X25Provider x25Provider;
    
    protected X25AsyncListenerWorkerContent() {
        super();
    }
    
    protected X25AsyncListenerWorkerContent(IAsyncClientCommunication asyncClientCommunication,
            IInterpreterManager readInterpreterManager, ICommunicationListener communicationListener) {
        super(asyncClientCommunication, readInterpreterManager, communicationListener);
    }

    /**
     * With name "Host", id 3, source "111", destination "222", user data "U" and facilities "F",
     * this gives "Host(Socket: [3] - Source #: 111, Destination #: 222) UserData: U Facilities:
     * F"; the parenthesis closes before the user data.
     */
    public String getContentIdentificationString() {
        X25AsyncClientCommunication x25AsyncClientCommunication = (X25AsyncClientCommunication)
            asyncClientCommunication;

        StringBuffer sb = new StringBuffer(asyncClientCommunication.getName());
        sb.append("(");
        sb.append("Socket: [").append(id).append("] - Source #: ").append(x25AsyncClientCommunication.getSource())
                .append(", Destination #: ").append(x25AsyncClientCommunication.getDestination()).append(")")
                .append(" UserData: ").append(x25AsyncClientCommunication.getUserData())
                .append(" Facilities: ").append(x25AsyncClientCommunication.getFacilities());
        return sb.toString();
    }

    public ISocket createSocketQualifier() throws CommunicationException {
        X25Socket x25Socket = null;

        X25AsyncClientCommunication x25AsyncClientCommunication = (X25AsyncClientCommunication) asyncClientCommunication;

        // Once the provider's shutdown flag is set, no new circuit is built and the caller gets a
        // CommunicationException.
        if (x25Provider.isBShuttingDownConnections() == true) {
            throw new CommunicationException("The JavaVM is shutting down!");
        }

        try {
            x25Socket = new X25Socket(
                    x25AsyncClientCommunication.getCard(),
                    "", //lineIdentification
                    x25AsyncClientCommunication.getSource(),
                    x25AsyncClientCommunication.getDestination(),
                    x25AsyncClientCommunication.getFacilities(),
                    x25AsyncClientCommunication.getUserData(),
                    x25Provider);
        } catch (Exception e) {
            // Any failure from the X25Socket constructor, checked or unchecked, is wrapped twice:
            // the thrown exception's cause is a CommunicationException whose cause is the
            // original.
            CommunicationException communicationException = new CommunicationException("An exception has occurred", e);
            throw new CommunicationException(communicationException);
        }

        return x25Socket;
    }
    
	/**
	 * Left empty, so connection and disconnection events are ignored here.
	 */
	public void notifyDisconnection() {

	}
    
	public void notifyConnection() {

	}

    public X25Provider getX25Provider() {
        return x25Provider;
    }

    public void setX25Provider(X25Provider provider) {
        x25Provider = provider;
    }
}
