/*
 * Base for providers of X25 circuits: subclasses open and close the card API and connect or
 * disconnect single X25Socket instances or all of them. X25AsyncListenerWorkerContent reads the
 * shutdown flag and refuses to create new circuits once it is true.
 */
package com.norvimex.fwk.communication.impl.x25;

import com.norvimex.fwk.communication.CommunicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class X25Provider {

    static final Logger logger = LoggerFactory.getLogger(X25Provider.class);

    protected boolean bShuttingDownConnections = false;

    public boolean isBShuttingDownConnections() {
        return bShuttingDownConnections;
    }

    public void setbShuttingDownConnections(boolean bShuttingDownConnections) {
        this.bShuttingDownConnections = bShuttingDownConnections;
    }

    public abstract void openAPI() throws CommunicationException;

    public abstract void closeAPI();

    public abstract void connect(X25Socket _x25Socket) throws CommunicationException;

    public abstract void disconnect(X25Socket _x25Socket);

    public abstract void disconnectAll();
}
