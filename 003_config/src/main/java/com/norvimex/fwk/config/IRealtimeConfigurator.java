package com.norvimex.fwk.config;

/**
 * Description: <p>
 *		This interface must be implemented by the configurators<br>
 *		that implements the autoconfiguration process, this means,<br>
 *		by the configurators that work in a real time fashion.
 * <p>
 */
public interface IRealtimeConfigurator{
	/**
	 * Sets how often the configurator re-queries its source for changes.
	 */
	public void setQueryInterval(int queryinterval);
	public int getQueryInterval();
}
