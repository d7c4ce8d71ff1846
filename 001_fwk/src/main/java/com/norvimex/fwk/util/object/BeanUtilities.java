package com.norvimex.fwk.util.object;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for bean operations, like copy properties, clone beans...
 * 
 */
public class BeanUtilities {

	static final Logger logger = LoggerFactory
			.getLogger(BeanUtilities.class);

	public static void copyProperties(Object dest, Object orig, boolean _convertTypes)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

		copyProperties(dest, orig, _convertTypes, false);
	}
	
	public static void copyProperties(Object dest, Object orig, boolean _convertTypes, boolean _recursive)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

		// Validate existence of the specified beans
		if (dest == null) {
			throw new IllegalArgumentException("No destination bean specified");
		}

		if (orig == null) {
			throw new IllegalArgumentException("No origin bean specified");
		}

		// Copy the properties, converting as necessary
		if (orig instanceof DynaBean) {
			DynaProperty origDescriptors[] = ((DynaBean) orig).getDynaClass()
					.getDynaProperties();
			for (int i = 0; i < origDescriptors.length; i++) {
				String name = origDescriptors[i].getName();
				Object value = ((DynaBean) orig).get(name);
				if (dest instanceof DynaBean) {
					setPropertyToDynaBean((DynaBean) dest, orig, name, value);
				} else {
					setPropertyToBean(dest, orig, name, value, _convertTypes);
				}
			}
		} else if (orig instanceof Map) {
			Iterator names = ((Map) orig).keySet().iterator();
			while (names.hasNext()) {
				String name = (String) names.next();
				Object value = ((Map) orig).get(name);
				if (dest instanceof DynaBean) {
					setPropertyToDynaBean((DynaBean) dest, orig, name, value);
				} else {
					setPropertyToBean(dest, orig, name, value, _convertTypes);
				}
			}
		} else /* if (orig is a standard JavaBean) */{
			PropertyDescriptor origDescriptors[] = PropertyUtils
					.getPropertyDescriptors(orig);
			for (int i = 0; i < origDescriptors.length; i++) {
				String name = origDescriptors[i].getName();
				Object _origValue = PropertyUtils.isReadable(orig, name) ? PropertyUtils
						.getSimpleProperty(orig, name) : null;

				try {
					PropertyUtils.getSimpleProperty(dest, name);
				} catch (Exception _exception) {
					if (_recursive) {
						/*
						 * The property can't be read from the destination
						 * bean. In a recursive copy the property is logged
						 * and skipped.
						 */
						logger.error(BeanUtilities.class.getName()
								+ ": There has been an exception while getting the property "
								+ name
								+ " to bean"
								+ ". Inner exception: "
								+ _exception.getMessage());
						if (logger.isDebugEnabled())
							logger.debug("" + _exception);
						continue;
					}
				}

				if (PropertyUtils.isReadable(orig, name)) {
					if (dest instanceof DynaBean) {
						setPropertyToDynaBean((DynaBean) dest, orig, name,
								_origValue);
					} else {
						setPropertyToBean(dest, orig, name, _origValue,
								_convertTypes);
					}
				}
			}
		}

	}

	private static void setPropertyToDynaBean(DynaBean dest, Object orig,
			String name, Object value) {
		if (PropertyUtils.isWriteable(dest, name)) {
			if (value == null) {
				// ignore
			}
			// TODO What about Booleans's null???
			else
				dest.set(name, value);
		}
	}

	private static void setPropertyToBean(Object dest, Object orig,
			String name, Object value, boolean _convertTypes)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {

		if (PropertyUtils.isWriteable(dest, name)) {
			if (value == null) {
				// ignore...
			} else {
				if (_convertTypes) {
					if(value instanceof Date) {
						//Dates are copied without conversion
						PropertyUtils.setSimpleProperty(dest, name, value);
					} else {
						BeanUtils.setProperty(dest, name, value);
					}
				} else {
					PropertyUtils.setSimpleProperty(dest, name, value);
				}
			}
		}
	}

	public static void copyProperties(Object dest, Object orig)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		copyProperties(dest, orig, false, false);
	}

	public static void recursiveCopyProperties(Object dest, Object orig)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		copyProperties(dest, orig, false, true);
	}

	/**
	 * Copy properties between two beans of different type, but with same
	 * properties.
	 * 
	 * @param _sourceObject
	 *            Source bean
	 * @param _class
	 *            Destination class
	 * @return New instance of the destination class with the copied properties
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException 
	 */
	public static Object convert(Object _sourceObject, Class _class)
			throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Create new destination object
		Object _destinationObject = _class.newInstance();

		// Copy source bean properties to destination bean
		copyProperties(_destinationObject, _sourceObject);

		return _destinationObject;
	}

	/**
	 * Copy properties between two collections of different
	 * bean, but with same properties.
	 * 
	 * @param _sourceCollection
	 *            Collection where we copy properties from.
	 * @param _destinationCollection
	 *            Collection where we copy properties to.
	 * @param _class
	 *            Destination class
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException 
	 */
	public static void convert(Collection _sourceCollection,
			Collection _destinationCollection, Class _class)
			throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Copy source bean to destination bean
		for (Iterator _iterator = _sourceCollection.iterator(); _iterator
				.hasNext();) {
			// Read source object
			Object _sourceObject = _iterator.next();

			// Create new destination object
			Object _destination = convert(_sourceObject, _class);
			_destinationCollection.add(_destination);
		}
	}

	/**
	 * Copy a Map into another cloning the objects
	 * 
	 * @param dest
	 * @param orig
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException 
	 */
	public static void putAll(Map dest, Map orig) throws InstantiationException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {

		for (Iterator iter = orig.entrySet().iterator(); iter.hasNext();) {
			Map.Entry _entry = (Map.Entry) iter.next();
			Object _key = clone(_entry.getKey());
			Object _value = clone(_entry.getValue());

			dest.put(_key, _value);
		}
	}

	/**
	 * The easiest solution for cloning a object using reflection. The problem
	 * is that it requires having a object with a constructor without
	 * parameters. this isn't always true.
	 * 
	 * @param orig
	 * @return The same object for String and wrapper values, a copy otherwise
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException 
	 */
	public static Object clone(Object orig) throws IllegalAccessException,
			InstantiationException, InvocationTargetException,
			NoSuchMethodException {

		if ((orig == null) || (orig instanceof String) || (orig instanceof Integer)
				|| (orig instanceof Boolean) || (orig instanceof Float)
				|| (orig instanceof Double) || (orig instanceof Character)
				|| (orig instanceof Long) || (orig instanceof Short)
				|| (orig instanceof Byte) || (orig instanceof BigDecimal)) {
			return orig;
		} else {
			Object clon = orig.getClass().newInstance();
			copyProperties(clon, orig);
			return clon;
		}
	}

}
