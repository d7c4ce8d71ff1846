package com.norvimex.fwk.management.alert;

/**
 * getMessage is read only right after check returns true, while the condition is locked.
 */
public interface ICondition {
	/**	 
	 * @return true if the condition is met
	 */
	public boolean check();

	/**	 
	 * @return message to use for the alert
	 */
	public String getMessage();
}
