package com.norvimex.fwk.config.impl;

import com.norvimex.fwk.config.ConfigurationException;
import com.norvimex.fwk.config.IConfigurator;
import com.norvimex.fwk.config.IRealtimeConfigurator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps named lists of objects, configures them once in initialize, and optionally re-runs
 * configureObjects on a timer.
 */
public abstract class RealtimeConfiguratorSupport implements IConfigurator, IRealtimeConfigurator {
	
	/**
	 * Debug logger
	 */
	protected Logger logger = null;
	
	/**
	 * Intervalo entre chequeos de configuración
	 */
	protected int queryInterval = 0;
	
	/**
	 * Map que contiene los objetos que serán configurados.
	 * La key del mismo indica el nombre del objeto.
	 * El valor es un List de objetos que recibirán la misma configuracion.
	 */
	protected Map configuredObjects;
	
	/**
	 * Indica si la configuracion se recarga periodicamente.
	 */
	protected boolean usingTimer;
	/**
	 * Flag que indica que el configurador ya fue inicializado.
	 */
	protected boolean initialized = false;
	
	/** 
	 * Nombre para identificar el configurador en logs
	 * Por defecto es <i>UnnamedConfigurator</i>
	 */
	protected String name = "UnnamedConfigurator";
	
	/**
	 * Inicializa el objeto. 
	 * @throws ConfigurationException
	 */
	public synchronized void initialize() throws ConfigurationException {
		// se instancia el logger con el nombre del configurador
		logger = LoggerFactory.getLogger("Configurator::" + name);
		// The logger is only created here and is null before initialize, which is why subclasses
		// create one themselves if needed.
		logger.info("Initializing configurator instance " + this.getClass().getName());
		if(name.equals("UnnamedConfigurator")) {
			logger.warn("This configuration instance have no name. Set the name in the application context file.");
		}
		if(configuredObjects==null) {
			configuredObjects = new HashMap();
		}
		// Iterates the values, so the lists of objects are logged, not their names.
		Iterator configuredObjectNamesIterator = this.configuredObjects.values().iterator();
		StringBuffer sb = new StringBuffer();
		sb.append("The objects I will configurate are: ");
		while(configuredObjectNamesIterator.hasNext()) {
			sb.append(configuredObjectNamesIterator.next());
			sb.append(' ');
		}
		logger.info(sb.toString());
		// configura los objetos por primera vez
		configureObjects();
		// si hay que recargar la configuracion se crea una tarea y se la programa segun queryInterval
		if(usingTimer) {
			// Every call to initialize starts another non-daemon Timer. queryInterval is both the
			// delay and the period in milliseconds, and Timer.schedule rejects a period of 0 or
			// less, so usingTimer requires a positive interval.
			ConfigurationTask task = new ConfigurationTask();
			Timer timer = new Timer();
			try {
				timer.schedule(task, queryInterval, queryInterval);
			} catch (IllegalArgumentException e) {
				timer.cancel();
				throw e;
			}
			logger.info("This configurator instance will load changed configuration values every " + queryInterval + " seconds");
		} else {
			logger.info("Reload configuration is disabled for this configurator instance");
		}
		// Set only after the first configuration succeeds, so a failure leaves it false and the
		// next call retries.
		initialized = true;
	}
	
	/**
	 * Realiza la configuracion. Es llamado por el TimerTask.
	 * Cada implementacion concreta debe implementar esta funcionalidad basandose
	 * en la estructura definida por <i>configuredObjects</i>.
	 * @throws ConfigurationException
	 */
	public abstract void configureObjects() throws ConfigurationException;
		
	/**
	 *Setea los objetos a ser configurados. 
	 */
	public void setConfiguredObjects(Map _configuredObjects) {
		this.configuredObjects=_configuredObjects;
	}
	
	/**
	 * Devuelve los objetos que son configurados.
	 */
	public Map getConfiguredObjects() {
		return configuredObjects;
	}
			
	/**
	 * setea el intervalo de chequeo de configuracion en milisegundos
	 */
	public void setQueryInterval(int _queryIterval) {
		this.queryInterval = _queryIterval;
	}
			
	/**
	 * Retorna el intervalo de chequeo de configuración
	 */
	public int getQueryInterval() {
		return this.queryInterval;
	}
			
	/**
	 * Clase interna que extiende de java.util.TimerTask para 
	 * realizar la tarea de probar los cambios en la configuración.
	 */
	public class ConfigurationTask extends TimerTask {
		
		/**
		 * Corre la tarea de chequear cambios en la configuracion.
		 * 
		 */
		public void run() {
			// Runs on the timer thread. An exception thrown here ends the Timer, and no further
			// reloads happen.
			logger.debug("About to configure objects");
			configureObjects();
			logger.debug("Configuration finished");
		}
	}
	
	public boolean isUsingTimer() {
		return usingTimer;
	}
	public void setUsingTimer(boolean usingTimer) {
		this.usingTimer = usingTimer;
	}
	public String getName() {
		return name;
	}
	// el nombre del bean se usa como nombre del logger
	public void setBeanName(String name) {
		// Must be set before initialize, because the logger name is taken from it there.
		this.name=name;
	}

}
