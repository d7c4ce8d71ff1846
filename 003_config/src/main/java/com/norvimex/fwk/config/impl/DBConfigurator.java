/*
 * Reads key/value rows from a query and writes each value into bean properties of registered
 * objects, using keys of the form instance.property. configureObjects calls loadDatabase, whose
 * loadMapTree keeps only rows that are new or changed against valuesCache. It then hands each
 * registered object to setResults, which matches keys to the object's registry key and sets
 * properties through commons-beanutils with custom converters. addAndConfigure and configure use
 * the cached values without querying, and setConfiguredObjects clears the cache so the next load
 * applies every row again.
 */
package com.norvimex.fwk.config.impl;

import com.norvimex.fwk.config.ConfigurationException;
import com.norvimex.fwk.config.converter.ListConverter;
import com.norvimex.fwk.config.converter.MapConverter;
import com.norvimex.fwk.config.converter.StringConverter;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.Converter;

public class DBConfigurator extends RealtimeConfiguratorSupport {

	protected DataSource datasource;
	protected String sqlString;
	protected String objectColumn;
	protected String objectValue;

	/**
	 * Holds the last value seen for each key across loads. It filters unchanged rows in
	 * loadMapTree and is the value source for configure and addAndConfigure.
	 */
	protected Map valuesCache = Collections.synchronizedMap(new HashMap());

	private Map converters = null;

	protected Connection getConnection() throws SQLException {

		return datasource.getConnection();
	}

	/**
	 * Runs sqlString on a new connection and returns only the rows that loadMapTree lets through.
	 * The finally block closes the result set, statement and connection in that order, and a
	 * failing close is logged, not thrown.
	 */
	protected Map loadDatabase() {
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		Map resultMap = null;

		try {
			connection = getConnection();
			logger.debug("Database connection is ready.!");

			statement = connection.createStatement();
			resultSet = statement.executeQuery(sqlString);

			logger.debug("Data was read successfully from Database.!");

			resultMap = loadMapTree(resultSet);

		} catch (SQLException e) {
			// ConfigurationException is thrown here with no throws clause, so it is unchecked, and
			// every SQL failure reaches callers wrapped in it.
			throw new ConfigurationException(e);
		} finally {

			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException e) {
					logger.error("No se pudo cerrar el result set.", e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					logger.error("No se pudo cerrar la sentencia.", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					logger.error("No se pudo cerrar la conexion.", e);
				}
			}
		}

		return resultMap;
	}

	/**
	 * Fills an object with the properties read from a specific database table.
	 * The database's table must contain all the properties thas correspond to the object that
	 * will be configured.
	 */

	public void configureObjects() throws ConfigurationException {

		if (configuredObjects != null) {
			Map configValues = loadDatabase();
			
			configureMapObjects(configuredObjects, configValues);
		}
	}

	/**
	 * Each registry entry is either one object or a List of objects that share the key. The first
	 * reflective failure ends the pass as a ConfigurationException.
	 */
	protected void configureMapObjects(Map configObjects, Map configValues) {
		// Obtenemos las claves de este mapa de objetos configurados
		Set keySet = configObjects.keySet();
		if (!keySet.isEmpty()) {
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				Object confObj = configObjects.get(key);

				if ( !(listClass == null ? (listClass = classForName("java.util.List")) : listClass).isAssignableFrom(confObj.getClass())) {
					try {
						setResults(key, confObj, configValues);
					} catch (IllegalAccessException e) {
						throw new ConfigurationException(e);
					} catch (InvocationTargetException e) {
						throw new ConfigurationException(e);
					}
				} else
				{
					List confObjs = (List) confObj;
					Iterator it = confObjs.iterator();
					while (it.hasNext()) 
					{
						Object configuredObject = it.next();
						// List elements whose class is exactly String are skipped.
						if ( !(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).equals(configuredObject.getClass())) 
						{
							try {
								setResults(key, configuredObject, configValues);
							} catch (IllegalAccessException e) {
								throw new ConfigurationException(e);
							} catch (InvocationTargetException e) {
								throw new ConfigurationException(e);
							}
						}
					}
			
					
				}
			}
		}
	}

	protected Map loadMapTree(ResultSet resultSet) throws SQLException {
		return loadMapTree(resultSet, valuesCache);
	}

	/**
	 * The same against the given cache: with an empty one, every row with a value is returned.
	 */
	protected Map loadMapTree(ResultSet resultSet, Map cache) throws SQLException {
		// The TreeMap keeps keys sorted, so setResults sets properties in key order.
		Map mapResult = new TreeMap();

		while (resultSet.next()) {
			String key = resultSet.getString(objectColumn);
			Object value = resultSet.getObject(objectValue);
			// Null values are ignored, and a row is kept only when the cache holds no equal value.
			// For example, with the cache holding pool.size=5, the rows pool.size=5 and
			// pool.wait=30 return only pool.wait=30, which is also added to the cache.
			if (value != null && (cache.get(key) == null || !cache.get(key).equals(value))) {
				cache.put(key, value);
				mapResult.put(key, value);
			}
		}

		return mapResult;
	}

	/**
	 * Takes the text after the first dot, so "pool.size" gives "size" and "a.b.c" gives "b.c",
	 * which beanutils reads as a nested property.
	 */
	private String obtainPropertyName(String keyDatabase) {
		int pos = keyDatabase.indexOf(".");
		String propertyName = keyDatabase.substring(pos + 1);

		return propertyName;
	}

	private String obtainInstanceName(String keyDatabase) {
		int pos = keyDatabase.indexOf(".");
		String propertyName = keyDatabase.substring(0, pos);

		return propertyName;
	}

	/**
	 * Sets on configuredObject each resultMap entry that belongs to the registry key. A new
	 * BeanUtilsBean is built on every call, so the converters registered here apply to this call
	 * only.
	 */
	protected void setResults(String key, Object configuredObject, Map resultMap) throws IllegalAccessException, InvocationTargetException {

		ListConverter listConverter = new ListConverter();
		MapConverter mapConverter = new MapConverter();
		StringConverter stringConverter = new StringConverter();

		BeanUtilsBean beanUtilsBean = new BeanUtilsBean();
		ConvertUtilsBean convertUtilsBean = beanUtilsBean.getConvertUtils();
		convertUtilsBean.register(listConverter, (listClass == null ? (listClass = classForName("java.util.List")) : listClass));
		convertUtilsBean.register(mapConverter, (mapClass == null ? (mapClass = classForName("java.util.Map")) : mapClass));
		convertUtilsBean.register(stringConverter, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
		
		// Extra converters are registered after the three built-in ones, so an extra converter
		// keyed by java.util.List, java.util.Map or java.lang.String replaces the matching
		// built-in one.
		registerAditionalConverters(convertUtilsBean);

		Set resultKey = resultMap.keySet();

		Iterator iteratorKeys = resultKey.iterator();
		while (iteratorKeys.hasNext()) {
			String keyString = (String) iteratorKeys.next();

			String instanceName = obtainInstanceName(keyString);

			// A key matches when the text before its first dot equals the registry key. For
			// example, registry key "pool" takes "pool.size" and "pool.wait" but not "pools.size".
			if (instanceName.equals(key) || keyString.equals(key)) {
				String propertyName = obtainPropertyName(keyString);
				Object property = resultMap.get(keyString);

				// beanutils converts a String value to the property's type, so "[1, 2]" set on a
				// List property goes through ListConverter, and "'x'" set on a String property
				// loses its quotes.
				beanUtilsBean.setProperty(configuredObject, propertyName, property);
				logger.debug(new StringBuffer().append("The ").append(propertyName).append(" property in the ").append(instanceName)
						.append(" object has been configured successfully.!").toString());

			}
		}
		
		deregisterAditionalConverters(convertUtilsBean);
		
		convertUtilsBean.deregister( (mapClass==null?(mapClass = classForName("java.util.Map")) :mapClass) );
		convertUtilsBean.deregister( (listClass==null?(listClass = classForName("java.util.List")):listClass) );
		convertUtilsBean.deregister( (stringClass==null?(stringClass = classForName("java.lang.String")):stringClass) );
		// The beanutils String converter is restored here in place of the quote-stripping one.
		convertUtilsBean.register(new org.apache.commons.beanutils.converters.StringConverter(),( (stringClass==null?(stringClass = classForName("java.lang.String")) :stringClass) ));
	}
	
	/**
	 * The keys of converters are fully qualified class names. A name that fails to load is logged
	 * and skipped, and the remaining converters are still registered.
	 */
	private void registerAditionalConverters(ConvertUtilsBean convertUtilsBean)
	{
		if (converters==null)
			return;
		
		Iterator i=converters.keySet().iterator();
		while(i.hasNext())
		{
			String key=(String)i.next();
			try
			{
				convertUtilsBean.register((Converter)converters.get(key),Class.forName(key));
			}	
			catch(ClassNotFoundException e)
			{
				logger.error(new StringBuffer().append("Error al registrar el converter para la clase ").append(key).toString(),e);
			}
		}
	}

	private void deregisterAditionalConverters(ConvertUtilsBean convertUtilsBean)
	{
		if (converters==null)
			return;
		
		Iterator i=converters.keySet().iterator();
		while(i.hasNext())
		{
			String key=(String)i.next();
			try
			{
				convertUtilsBean.deregister(Class.forName(key));
			}	
			catch(ClassNotFoundException e)
			{
				logger.error(new StringBuffer().append("Error al registrar el converter para la clase ").append(key).toString(),e);
			}
		}
		
	}	

	public DataSource getDatasource() {
		return datasource;
	}

	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}

	public String getObjectColumn() {
		return objectColumn;
	}

	public void setObjectColumn(String objectColumn) {
		this.objectColumn = objectColumn;
	}

	public String getObjectValue() {
		return objectValue;
	}

	public void setObjectValue(String objectValue) {
		this.objectValue = objectValue;
	}

	public String getSqlString() {
		return sqlString;
	}

	public void setSqlString(String sqlString) {
		this.sqlString = sqlString;
	}

	/**
	 * Sets the object in map configuredObjects with its respective setters
	 * 
	 * @param obj
	 *            object that must be configured
	 * @param key
	 *            unique identifier for a specific object to be configured
	 */
	public void addAndConfigure(Object obj, String key) throws ConfigurationException {
		if (!initialized) {
			initialize();
		}

		// An absent key gets a new list, and an existing entry under the key that is not a List is
		// rejected.
		if (configuredObjects.get(key) == null) {
			configuredObjects.put(key, new ArrayList());
		} else {
			if (!(configuredObjects.get(key) instanceof List)) {
				throw new ConfigurationException("ConfiguredObjects must have a List of objects!");
			}
		}

		List l = (List) configuredObjects.get(key);

		// The object joins the list before it is configured, so later configureObjects passes
		// update it even if this first configure fails. Adding the same object twice keeps two
		// entries.
		l.add(obj);

		try {
			setResults(key, obj, valuesCache);			
		} catch (IllegalAccessException e) {
			throw new ConfigurationException(new StringBuffer().append("Problem when configuring object: ").append(e).toString());
		} catch (InvocationTargetException e) {
			throw new ConfigurationException(new StringBuffer().append("Problem when configuring object: ").append(e).toString());
		}
	}

	/**
	 * A missing key fails the List check as well, because null is not an instance of List.
	 */
	public void remove(Object obj, String key) throws ConfigurationException {
		if (!initialized) {
			initialize();
		}

		if (!(configuredObjects.get(key) instanceof List)) {
			throw new ConfigurationException("ConfiguredObjects must have a List of objects!");
		}

		List l = (List) configuredObjects.get(key);
		// Removes the first element equal to obj, and an object that is not in the list is
		// ignored.
		l.remove(obj);
	}

	/**
	 * Description: method that generates the configuration of any object.
	 * 
	 * @param obj
	 *            Object
	 * @throws ConfigurationException
	 */
	public void configure(Object obj, String key) throws ConfigurationException {
		// The object is configured but not registered, so later reloads do not reach it.
		try {
			if (!initialized)
				initialize();

			 setResults(key,obj,valuesCache);
			
		} catch (IllegalAccessException e) {
			throw new ConfigurationException(new StringBuffer().append("Problem when configuring object: ").append(e).toString());
		} catch (InvocationTargetException e) {
			throw new ConfigurationException(new StringBuffer().append("Problem when configuring object: ").append(e).toString());
		}
	}

	public void setConfiguredObjects(Map _configuredObjects) {
		super.setConfiguredObjects(_configuredObjects);
		// Emptying the cache makes the next loadMapTree treat every row as changed, so the new
		// objects receive the full configuration.
		valuesCache.clear();
	}

	public Map getCurrentConfiguration() throws ConfigurationException {
		// Returns the live cache, not a copy, so later loads change what the caller holds.
		return valuesCache;
	}

	static Class listClass;

	static Class stringClass;

	static Class mapClass;

	public void setConverters(Map converters) {
		this.converters = converters;
	}
	
	
	/**
	 * A missing class is wrapped in NoClassDefFoundError and thrown unchecked through rethrow.
	 */
	static Class classForName(String className) {
	    try {
	        try {
	            return Class.forName(className);
	        } catch (java.lang.ClassNotFoundException e) {
	            throw new java.lang.NoClassDefFoundError().initCause(e);
	        }
	    } catch (Throwable $ex) {
	        throw rethrow($ex);
	    }
	}

	/**
	 * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
	 * clause. The RuntimeException return type only lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException 
	rethrow(final Throwable t) throws T {throw    (T) t;}

}
