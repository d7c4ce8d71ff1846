package com.norvimex.fwk.util.math;

/**
 * Static Class with some utility methods with floating point numbers (Double)
 * 
 */
public class FloatUtilities {
	
	/**
	 * Converts Double value to a String format. Values without a fractional
	 * part are written as an integer, the rest in the usual Double format
	 * 
	 * @param _fValue Value to convert to string
	 * 
	 */
	public static String toString(double _fValue) {
		if (new Double(_fValue).intValue() == _fValue) {
			return new Integer(new Double(_fValue).intValue()).toString();
		} else
			return new Double(_fValue).toString();
	}
}
