package com.norvimex.fwk.util.file4690.file;

public class Int4 extends Types {

	// –Size of wrapped data in bytes.
	protected static final int SIZE = 4;

	// –The wrapped value.
	protected long iValue = 0;

	/** Creates a new instance of Int4. The default data value is 0. * */
	public Int4() {

	}

	public Int4(long _iValue) {

		iValue = _iValue;
	}

	public boolean equals(Object _object) {

		Int4 _Int4 = (Int4) _object;

		return this.getLongValue() == _Int4.getLongValue();
	}

	/**
	 * Narrows to int, keeping the low 32 bits: 4294967295 becomes -1.
	 */
	public int getValue() {

		return (int) iValue;
	}

	public void setValue(int _iValue) {

		iValue = _iValue;
	}

	public String getStringValue() {

		return String.valueOf(iValue);
	}

	public long getLongValue() {
		return iValue;
	}

	public String setStringValue(byte[] _aByte) {

		return ((Int4) setValue(_aByte)).toString();
	}

	/**
	 * Unlike Int1 and Int2, this also overwrites this instance's value before returning a new
	 * Int4. More than four bytes throws NumberFormatException.
	 */
	public Object setValue(byte[] _aByte) {
		if (_aByte.length > SIZE) {
			throw new NumberFormatException();
		}

		if ((_aByte[SIZE - 1] & 0x08) == 0) {
			// The bytes are combined as an int, so a last byte of 0x80 or more yields a negative
			// value once widened to long.
			iValue = (((_aByte[SIZE - 1] & 0xFF)) << 24
					| (_aByte[2] & 0xFF) << 16
					| (_aByte[1] & 0xFF) << 8 | (_aByte[0] & 0xFF));
		} else {
			iValue = ~(((_aByte[SIZE - 1] & 0xFF)) << 24
					| (_aByte[2] & 0xFF) << 16
					| (_aByte[1] & 0xFF) << 8 | (_aByte[0] & 0xFF));
			iValue = (iValue + 1) * -1;
		}

		return new Int4(iValue);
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

		_aByte[0] = (byte) ((iValue) & 0xFF);
		_aByte[1] = (byte) ((iValue >> 8) & 0xFF);
		_aByte[2] = (byte) ((iValue >> 16) & 0xFF);
		_aByte[3] = (byte) ((iValue >> 24) & 0xFF);

		return _aByte;
	}

	public byte[] writeValue(Object _object) {

		// Converts object to byte array.
		Int4 _Int4 = (Int4) _object;

		// Copies the argument's value into this instance, narrowed to int, and then writes this
		// instance.
		iValue = _Int4.getValue();

		return writeValue();
	}
}
