package com.norvimex.fwk.management.alert;

import java.util.Collection;

/**
 * Times are milliseconds compared with System.currentTimeMillis(). A start time of 0 means start
 * at once, and an alert whose stop time has already passed is not scheduled.
 */
public interface IAlert {
	/**	 
	 * @param startTime start execution time
	 */
	public void setStartTime(long startTime);

	/**	 
	 * @param stopTime stop execution time
	 */
	public void setStopTime(long stopTime);

	/**	 
	 * @param checkFrequency frequency to check for events
	 */
	public void setCheckFrecuency(long checkFrequency);

	/**	 
	 * @param name of the alert
	 */
	public void setName(String name);

	/**	 
	 * @return start execution time
	 */
	public long getStartTime();

	/**	 
	 * @return stop execution time
	 */
	public long getStopTime();

	/**	 
	 * @return frequency to check for events
	 */
	public long getCheckFrecuency();

	/**	 
	 * @return name of the alert
	 */
	public String getName();

	/**	 
	 * @param condition for checking the alert
	 */
	public void setCondition(ICondition condition);

	/**	 
	 * @param action action to be executed by alert
	 */
	public void setAction(Collection action);

	/**	 
	 * @return true if the condition to launch the action are met
	 */
	public boolean check();
}
