package com.norvimex.fwk.config;

import java.util.Map;

/**
 * Description: <p>
 *		This interface defines the methods that should be imple-<br>
 *		mented in order to be able to configure third party objects<br>
 *		in real time.
 Most of the Configurator classes must be implement this<br>
 *		type of interface.
 * <p>
 */
public interface IConfigurator {

	/**
	 * Replaces the map of objects to configure; in DBConfigurator each value is either one object
	 * or a List of objects.
	 */
	public void setConfiguredObjects(Map configuredObjects);

	public Map getConfiguredObjects();

	/**
	 * Called lazily by DBConfigurator before add, remove and configure if not yet initialized.
	 */
	public void initialize();

	public void configureObjects();

	public void addAndConfigure(Object obj, String id) throws ConfigurationException;

	public void remove(Object obj, String id) throws ConfigurationException;

	/**
	 * Description: method that generates the configuration of any object.
	 * @param obj    
	 */
	public void configure(Object obj, String id) throws ConfigurationException;

	/**
	 * Description: method that returns the current configuration loaded in the system.
	 * @return a Map with the configuration loaded
	 */
	public Map getCurrentConfiguration() throws ConfigurationException ;

	/**
	 * Identifies this configurator.
	 */
	public String getName();
}
