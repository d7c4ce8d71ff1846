package com.norvimex.fwk.util.file4690.file;

public class Int1 extends Types {

	// –Size of wrapped data in bytes.
	protected static final int SIZE = 1;

	// –The wrapped value.
	protected int iValue = 0;

	/** Creates a new instance of Int1The default data value is 0. * */
	public Int1() {

	}

	public Int1(int _iValue) {

		iValue = _iValue;
	}

	/**
	 * The argument must be an Int1: any other type throws ClassCastException, and null throws
	 * NullPointerException.
	 */
	public boolean equals(Object _object) {

		Int1 _Int1 = (Int1) _object;

		if (this.getValue() == _Int1.getValue()) {
			return true;
		} else {
			return false;
		}
	}

	public int getValue() {

		return iValue;
	}

	public void setValue(int _iValue) {

		iValue = _iValue;
	}

	public String getStringValue() {

		return String.valueOf(iValue);
	}

	public String setStringValue(byte[] _aByte) {

		return ((Int1) setValue(_aByte)).toString();
	}

	/**
	 * Decodes into a new Int1 and leaves this one unchanged. More than one byte throws
	 * NumberFormatException; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public Object setValue(byte[] _aByte) {

		int iValue = 0;
		if (_aByte.length > SIZE) {
			throw new NumberFormatException();
		}

		if ((_aByte[0] & 0x80) == 0) {
			iValue = ((_aByte[0] & 0xFF));
		} else {
			iValue = ~(((_aByte[0] & 0xFF))) & 0xFF;
			iValue = (iValue + 1) * -1;
		}

		return new Int1(iValue);
	}

	public String toString() {

		return String.valueOf(iValue);
	}

	public byte[] writeValue() {

		// Creates a new array of bytes to store the value.
		byte[] _aByte = new byte[SIZE];

		if (iValue < 0) {
			iValue = ~(iValue * -1 - 1);
		}

		// Only the low 8 bits are kept, so 300 is written as 44.
		_aByte[0] = (byte) (iValue);

		return _aByte;
	}

	public byte[] writeValue(Object _object) {

		// Converts object to byte array.
		Int1 _Int1 = (Int1) _object;

		return _Int1.writeValue();
	}
}
