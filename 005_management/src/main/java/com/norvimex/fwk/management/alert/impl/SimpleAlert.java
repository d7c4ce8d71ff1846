package com.norvimex.fwk.management.alert.impl;

import com.norvimex.fwk.management.alert.IAction;
import com.norvimex.fwk.management.alert.IAlert;
import com.norvimex.fwk.management.alert.ICondition;

import java.util.Collection;
import java.util.Iterator;

public class SimpleAlert implements IAlert {
	protected long startTime;
	protected long stopTime;
	protected long checkFrecuency;
	protected String name;
	protected ICondition condition;
	protected Collection action;
	
	

	/**
	 * @return the alerts
	 */
	public Collection getAction() {
		return action;
	}

	
	/**
	 * @param a_action the alerts to set
	 */
	public void setAction(Collection a_action) {
		action = a_action;
	}


	/**
	 * @return the checkFrecuency
	 */
	public long getCheckFrecuency() {
		return checkFrecuency;
	}


	/**
	 * @param a_checkFrecuency the checkFrecuency to set
	 */
	public void setCheckFrecuency(long a_checkFrecuency) {
		checkFrecuency = a_checkFrecuency;
	}


	/**
	 * @return the condition
	 */
	public ICondition getCondition() {
		return condition;
	}


	/**
	 * @param a_condition the condition to set
	 */
	public void setCondition(ICondition a_condition) {
		condition = a_condition;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param a_name the name to set
	 */
	public void setName(String a_name) {
		name = a_name;
	}


	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}


	/**
	 * @param a_startTime the startTime to set
	 */
	public void setStartTime(long a_startTime) {
		startTime = a_startTime;
	}


	/**
	 * @return the stopTime
	 */
	public long getStopTime() {
		return stopTime;
	}


	/**
	 * @param a_stopTime the stopTime to set
	 */
	public void setStopTime(long a_stopTime) {
		stopTime = a_stopTime;
	}

	
	/**	 
	 * @return true if the condition to launch the action are met
	 */
	public boolean check(){
		String aMessage;
		boolean result = false;
		// Locking the condition keeps check and getMessage consistent when several alerts share
		// one condition. The actions also run while this lock is held.
		synchronized(condition){
			if (condition.check()){
				aMessage = condition.getMessage();
				IAction someAction;
				// Every element must be an IAction. If one action throws, the remaining actions
				// are skipped and nothing is returned.
				for(Iterator i = action.iterator(); i.hasNext();) {
					someAction = (IAction)i.next();
					someAction.execute(aMessage);
				}
				// True only when the condition held and every action ran.
				result = true;
			}
		}
		return result;
	}
}
