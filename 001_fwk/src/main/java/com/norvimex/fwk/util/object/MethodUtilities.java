package com.norvimex.fwk.util.object;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static method to work with object methods.
 * 
 */
public final class MethodUtilities {

	/**
	 * Create the getter method without arguments for a property of the object.
	 */
	public static Method createGetMethod(Object _object, String _methodString)
			throws NoSuchMethodException {

		//Transforms the method name to start with 'get'
		_methodString = new StringBuffer("get")
				.append(Character.toUpperCase(_methodString.charAt(0)))
				.append(_methodString.substring(1)).toString();

		// Get the method without arguments
		Class[] _aClass = {};
		return _object.getClass().getMethod(_methodString, _aClass);
	}

	public static Object executeGetMethod(Object _object, String _methodString)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {

		Method _method = createGetMethod(_object, _methodString);
		return _method.invoke(_object);
	}

	public void executeSetMethod(Object _object, String _methodString,
			Object _valueObject) throws NoSuchMethodException,
			InvocationTargetException, IllegalAccessException {
		Method _method = createSetMethod(_object, _methodString, _valueObject);
		Object[] _aObject = new Object[1];
		_aObject[0] = _valueObject;
		_method.invoke(_object, _aObject);
	}

	/**
	 * Create the method for a set function with a value on the object passed.
	 * 
	 * @param _object
	 *            Object to create the method
	 * @param _methodString
	 *            Name for the method
	 * @param _valueObject
	 *            Value we want to pass with the set method. This is used only
	 *            to know the class for the arguments of the method
	 * @return Method for the object executing the 'set' with the value provided
	 * @throws NoSuchMethodException
	 */
	public Method createSetMethod(Object _object, String _methodString,
			Object _valueObject) throws NoSuchMethodException {
		// Transforms the method name to start with 'set'
		_methodString = new StringBuffer("set")
				.append(Character.toUpperCase(_methodString.charAt(0)))
				.append(_methodString.substring(1)).toString();

		// Get the method with the class of the value object
		Class[] _aClass = new Class[1];
		_aClass[0] = _valueObject.getClass();
		try {
			return _object.getClass().getMethod(_methodString, _aClass);
		} catch (NoSuchMethodException e) {
			for (Method _candidate : _object.getClass().getMethods()) {
				if (_candidate.getName().equals(_methodString)
						&& _candidate.getParameterTypes().length == 1
						&& isAssignable(_candidate.getParameterTypes()[0], _aClass[0])) {
					return _candidate;
				}
			}
			throw e;
		}
	}

	private static boolean isAssignable(Class _type, Class _valueClass) {
		if (_type.isPrimitive()) {
			_type = Array.get(Array.newInstance(_type, 1), 0).getClass();
		}
		return _type.isAssignableFrom(_valueClass);
	}
}
