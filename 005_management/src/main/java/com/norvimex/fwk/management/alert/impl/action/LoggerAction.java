/*
 * Implements an alert action that writes the alert message, prefixed with "Message: ", to an SLF4J
 * logger at one of four levels chosen by an integer code.
 */
package com.norvimex.fwk.management.alert.impl.action;

import com.norvimex.fwk.management.alert.IAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerAction implements IAction {

	final static Logger logger = LoggerFactory
			.getLogger(LoggerAction.class);
	public static final int LOGGER_ACTION_DEBUG = 1;
	public static final int LOGGER_ACTION_INFO  = 2;
	public static final int LOGGER_ACTION_ERROR = 3;
	public static final int LOGGER_ACTION_WARN = 4;
	/**
	 * Starts at 0, which matches no case, so execute logs nothing until setLoggingLevel receives a
	 * known code.
	 */
	public int loggingLevel;

	/**
	 * @param _loggingLevel The loggingLevel to set.
	 */
	public void setLoggingLevel(int _loggingLevel) {
		// Codes other than 1 to 4 are ignored and keep the previous level; for example,
		// setLoggingLevel(7) after setLoggingLevel(2) leaves INFO.
		switch(_loggingLevel) {
		      case LOGGER_ACTION_DEBUG:
		    	  this.loggingLevel = LOGGER_ACTION_DEBUG;
		    	  break;
		      case LOGGER_ACTION_INFO:
		    	  this.loggingLevel = LOGGER_ACTION_INFO;	        
		    	  break;
		      case LOGGER_ACTION_ERROR:
		    	  this.loggingLevel = LOGGER_ACTION_ERROR;            	
		    	  break;
		      case LOGGER_ACTION_WARN:
		    	  this.loggingLevel = LOGGER_ACTION_WARN;            	
		    	  break;
		}
	}

	/**
	 * @return Returns the loggingLevel.
	 */
	public int getLoggingLevel() {
		return loggingLevel;
	}

	/**
	 * @param _message
	 *            message to execute the action
	 */
	public void execute(String _message) {
		// Whether the message appears still depends on the logger's configured threshold for this
		// class.
		switch(loggingLevel) {
		case LOGGER_ACTION_DEBUG:		      
			logger.debug("Message: " + _message);
			break;
		case LOGGER_ACTION_INFO:        

			logger.info("Message: " + _message);
			break;
		case LOGGER_ACTION_ERROR:            	
			logger.error("Message: " +_message);
			break;
		case LOGGER_ACTION_WARN:            	
			logger.warn("Message: " +_message);
			break;
		}
	}
}
