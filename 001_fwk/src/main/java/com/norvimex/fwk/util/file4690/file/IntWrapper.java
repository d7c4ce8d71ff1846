/*
 * Holds a plain int, given directly or parsed from a string, with value equality and a matching
 * hash. Its byte-level read and write methods all return null, so it has no binary layout.
 */
package com.norvimex.fwk.util.file4690.file;

import java.io.Serializable;

public class IntWrapper extends Types implements Serializable {

	protected int iIntWrapper;

	public IntWrapper(int _iIntWrapper) {

		iIntWrapper = _iIntWrapper;
	}

	public IntWrapper(String _string) throws NumberFormatException {

		this(Integer.parseInt(_string));
	}

	/**
	 * Falls back to the default whenever parsing fails, including for a null string: ("12a", 5)
	 * holds 5.
	 */
	public IntWrapper(String _string, int _iDefaultValue) {
		try {
			iIntWrapper = Integer.parseInt(_string);
		} catch (NumberFormatException _numberFormatException) {
			iIntWrapper = _iDefaultValue;
		}
	}

	public void setValue(int _iIntWrapper) {

		iIntWrapper = _iIntWrapper;
	}

	public int getValue() {

		return iIntWrapper;
	}

	public String getStringValue() {

		return Integer.toString(getValue());
	}

	/**
	 * A null or non-IntWrapper argument raises an exception inside the try, which the catch turns
	 * into false.
	 */
	public boolean equals(Object _object) {

		try {
			IntWrapper _intWrapper = (IntWrapper) _object;

			return this.getValue() == _intWrapper.getValue();
		} catch (Exception _exception) {
			return false;
		}
	}

	public String setStringValue(byte[] rawBuffer) {
		return null;
	}

	public Object setValue(byte[] rawBuffer) {
		return null;
	}

	public byte[] writeValue() {
		return null;
	}

	public byte[] writeValue(Object _valueTypes) {
		return null;
	}

	public String toString() {

		return new StringBuffer().append(" IntWrapper[value:").append(
				this.getValue()).append("]").toString();
	}

	/**
	 * Hashes the int that equals compares, so equal wrappers hash alike.
	 */
	public int hashCode() {
		return new Integer(getValue()).hashCode();
	}

	public ID convertID() {

		return new ID(getValue());
	}
}
