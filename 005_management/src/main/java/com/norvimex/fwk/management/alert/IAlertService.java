package com.norvimex.fwk.management.alert;

import com.norvimex.fwk.management.ManagementException;

import java.util.Collection;

/**
 * SimpleAlertService unregisters by alert name rather than by instance, and throws
 * ManagementException when no name matches.
 */
public interface IAlertService {
	/**	 
	* Initializes the alert service
	*/
	public void initialize();

    /**	 
	 * Registers an Alert
	 * @param a_Alert
	 */
    public void registerAlert(IAlert a_Alert)throws ManagementException;        
    
    /**	 
	 * UnRegisters an Alert
	 * @param a_Alert
	 */
    public void unregisterAlert(IAlert a_Alert)throws ManagementException;
    
    /**	 
	 * @return current alerts
	 */
    public Collection getCurrentAlerts();
  
}
