/*
 * Serves as the ComponentException subtype thrown by the management component, as
 * SimpleAlertService does when an alert name is not found, with optional message and cause.
 */
package com.norvimex.fwk.management;

import com.norvimex.fwk.core.ComponentException;

/**
 * Marker exception for the management component. 
 *
 */
public class ManagementException extends ComponentException {
   
    /**
     * Serial Version ID
     */
    private static final long serialVersionUID = 9047820106517098746L;
    
    /**
     * Builds the exception with neither message nor cause passed to the superclass.
     */
    public ManagementException() {        
    }

    public ManagementException(String _string) {
        super(_string);
    }

    public ManagementException(Throwable _throwable) {
        super(_throwable);
    }

    public ManagementException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
