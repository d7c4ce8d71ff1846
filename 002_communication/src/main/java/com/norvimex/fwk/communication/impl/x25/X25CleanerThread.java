/*
 * Thread base whose subclasses supply run(); it holds the X25Provider their run() can act on, set
 * through setX25Provider.
 */
package com.norvimex.fwk.communication.impl.x25;

public abstract class X25CleanerThread extends Thread {

	protected X25Provider x25Provider;

	public X25CleanerThread() {
		super();
	}

	public abstract void run();

    public X25Provider getX25Provider() {
        return x25Provider;
    }

    public void setX25Provider(X25Provider provider) {
        x25Provider = provider;
    }
}
