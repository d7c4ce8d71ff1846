/*
 * Rounds or truncates doubles to a given number of decimal places. Each method scales the value by
 * a power of ten, cuts it to a long toward zero and divides back. round also looks at the fraction
 * it dropped, so halves round away from zero. The Double overloads return zero unchanged and
 * otherwise wrap the same arithmetic.
 */
package com.norvimex.fwk.util.file4690.util;

public class DoubleUtilities {

	protected DoubleUtilities() {
	}

	public static void main(final String[] args) throws NotValidException {
		Double _double = new Double(2222.67544444);
		System.out.println(_double);
		System.out.println(truncate(_double, 3));

		double _double2 = 2222.67999999;
		System.out.println(_double2);
		System.out.println(truncate(_double2, 2));

		_double2 = 2222.67564444;
		System.out.println(_double2);
		System.out.println(round(_double2, 3));

		_double2 = -395.9999990463257;
		System.out.println(_double2);
		System.out.println(round(_double2, 2));

		_double = new Double(2222.67544444);
		System.out.println(_double);
		System.out.println(round(_double, 3));

		_double = new Double(2222.67547444);
		System.out.println(_double);
		System.out.println(round(_double, 0));

		System.out.println(Math.round(-395.75));
	}

	/**
	 * Metodo para dar formato de redondeo a un double
	 *
	 * @param _fDouble -
	 * @return
	 */
	public static double round(double _fDouble, final int _iDigits) {
		if (_fDouble == 0) {
			return _fDouble;
		}
		// A negative digit count is rejected with IllegalArgumentException.
		if (_iDigits < 0) {
			throw new IllegalArgumentException();
		}
		int _iIndex = 1;
		final double _iDecimals = Math.pow(10, _iDigits);
		final Double _double = new Double(_fDouble * _iDecimals);
		// longValue drops the fraction toward zero for both signs, and the line below keeps that
		// fraction.
		long _iTrunc = _double.longValue();
		_fDouble = _double - _iTrunc;
		// A fraction of at least one half moves the result one step away from zero. For
		// 2222.67564444 with 3 digits, 2222675.64444 truncates to 2222675, the fraction 0.64444
		// raises it to 2222676, and the result is 2222.676. For -395.9999990463257 with 2 digits,
		// a fraction of about -0.9999 lowers -39599 to -39600, giving -396.0.
		if (_fDouble >= 0.5) {
			_iTrunc++;
		}
		if (_fDouble <= -0.5) {
			_iTrunc--;
		}
		_fDouble = _iTrunc / _iDecimals;
		return _fDouble;
	}

	/**
	 * Metodo para dar formato de redondeo a un Double
	 *
	 * @param _double -
	 * @return
	 */
	public static Double round(final Double _double, final int _iDigits) {
		// Only a zero equal to new Double(0) returns early, so -0.0 goes through the arithmetic.
		if (_double.equals(new Double(0))) {
			return _double;
		}
		if (_iDigits < 0) {
			throw new IllegalArgumentException();
		}
		final double _fDouble = round(_double.doubleValue(), _iDigits);
		return new Double(_fDouble);
	}

	/**
	 * Metodo para truncar un double en cierta cantidad de decimales
	 *
	 * @param _fDouble -
	 * @param _iDigits -
	 * @return
	 */
	public static double truncate(double _fDouble, final int _iDigits) {
		if (_fDouble == 0) {
			return _fDouble;
		}
		if (_iDigits < 0) {
			throw new IllegalArgumentException();
		}
		int _iIndex = 1;
		// The same scaling as round without the half check. For 2222.67544444 with 3 digits,
		// 2222675.44444 becomes 2222675 and then 2222.675. Negative values move toward zero.
		final double _iDecimals = Math.pow(10, _iDigits);
		final Double _double = new Double(_fDouble * _iDecimals);
		long _iTrunc = _double.longValue();
		_fDouble = _iTrunc / _iDecimals;
		return _fDouble;
	}

	/**
	 * Metodo para truncar un Double en cierta cantidad de decimales
	 *
	 * @param _double -
	 * @param _iDigits -
	 * @return
	 */
	public static Double truncate(Double _double, final int _iDigits) {
		if (_double.equals(new Double(0))) {
			return _double;
		}
		if (_iDigits < 0) {
			throw new IllegalArgumentException();
		}
		int _iIndex = 1;
		final double _iDecimals = Math.pow(10, _iDigits);
		_double = new Double(_double.doubleValue() * _iDecimals);
		long _iTrunc = _double.longValue();
		_double = new Double(_iTrunc / _iDecimals);
		return _double;
	}
}
