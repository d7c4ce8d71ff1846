package com.norvimex.fwk.config;

import java.util.Map;
import java.util.Properties;

/**
 * Description: <p>
 *		This is a simple interface that define a set of methods<br>
 *		that the configurators that store/retrieve the configuration<br>
 *		in categories (logically), must implement.
 * <p>
 */
public interface IConfiguratorCategory extends IConfigurator{
 
	/**
	 * Looks up one category by int id.
	 */
	public Properties loadConfiguredObject(int id, Integer version);

	/**
	 * Same lookup keyed by a String id.
	 */
	public Properties loadConfiguredObject(String id, Integer version);

	/**
	 * int-id form of the per-category configuration.
	 */
	public Map configureObjects(int id, Integer version, Map configValues);
	
	/**
	 * String-id form of the same operation.
	 */
	public Map configureObjects(String id, Integer version, Map configValues);
}
