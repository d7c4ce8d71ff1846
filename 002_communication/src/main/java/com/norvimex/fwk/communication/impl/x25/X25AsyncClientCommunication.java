package com.norvimex.fwk.communication.impl.x25;

import com.norvimex.fwk.communication.IAsyncClientCommunication;
import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.impl.AbstractAsyncClientCommunication;
import com.norvimex.fwk.communication.impl.AbstractAsyncListenerWorkerContent;
import com.norvimex.fwk.interpreter.IInterpreterManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  This class is in charge of the management of an X25 virtual circuit provided by an X25 card.
 */
public class X25AsyncClientCommunication extends AbstractAsyncClientCommunication {

    static final Logger logger = LoggerFactory.getLogger(X25AsyncClientCommunication.class);

    // X25 card
    private String card;

    // Connection Parameters
    private String source;
    private String destination;
    /**
     * Not passed to X25Socket when the listener content opens a circuit.
     */
    private int    connectionTime;
    private String userData;
    private String facilities;

    // Provider of the circuits, handed on to each listener content
    private X25Provider x25Provider;

    /**
     * Each listener content built here reads card, source, destination, facilities and user data
     * back from this object when it opens a circuit, through the provider handed to it here.
     */
    protected AbstractAsyncListenerWorkerContent createAsyncListenerWorkerContent(
            IAsyncClientCommunication asyncClientCommunication,
            IInterpreterManager readInterpreterManager,
            ICommunicationListener communicationListener) {
        X25AsyncListenerWorkerContent x25AsyncListenerWorkerContent = new X25AsyncListenerWorkerContent(
                asyncClientCommunication, readInterpreterManager, communicationListener);
        x25AsyncListenerWorkerContent.setX25Provider(x25Provider);
        return x25AsyncListenerWorkerContent;
    }
    
    /**
     * Only delegates to the base class initialization.
     */
    public void initialize() {
        super.initialize();
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public int getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(int connectionTime) {
        this.connectionTime = connectionTime;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getFacilities() {
        return facilities;
    }

    public void setFacilities(String facilities) {
        this.facilities = facilities;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public X25Provider getX25Provider() {
        return x25Provider;
    }

    public void setX25Provider(X25Provider provider) {
        x25Provider = provider;
    }
}
