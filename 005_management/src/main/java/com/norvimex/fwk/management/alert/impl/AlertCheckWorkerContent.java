/*
 * Wraps one alert so its check can run either as a thread-pool worker or as a plain Runnable on a
 * new thread; both paths call check once and discard its result.
 */
package com.norvimex.fwk.management.alert.impl;

import com.norvimex.fwk.management.alert.IAlert;
import com.norvimex.fwk.threading.IWorkerContent;

public class AlertCheckWorkerContent implements IWorkerContent, Runnable{
    private IAlert alert;
    
    public void work() {
        // setAlert must be called first, or this throws NullPointerException.
        alert.check();
    }
    
    @Override
	public void run() {
		work();
	}

    public String getContentIdentificationString() {
        // Joins the alert name with its hash code, so two alerts sharing a name usually still get
        // distinct strings.
        return alert.getName() + alert.hashCode();
    }


    public boolean handleExceptionBeforeWorkerDeath(Exception _exception) {
        return false;
    }

    public IAlert getAlert() {
        return alert;
    }

    public void setAlert(IAlert _alert) {
        alert = _alert;
    }
}
