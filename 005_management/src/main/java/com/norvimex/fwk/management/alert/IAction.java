package com.norvimex.fwk.management.alert;

/**
 * Called once for each firing, with the message from the alert's condition.
 */
public interface IAction {
	/**	 
	 * @param a_Message message to execute the action
	 */
	public void execute(String a_Message);
}
