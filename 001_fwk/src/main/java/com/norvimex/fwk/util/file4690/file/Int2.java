/*
 * Wraps a signed 16-bit value held in two bytes, low byte first. setValue(byte[]) decodes bytes
 * into a new Int2, and writeValue encodes the held value back in the same byte order.
 */
package com.norvimex.fwk.util.file4690.file;

public class Int2 extends Types {

	// –Size of wrapped data in bytes.
	protected static final int SIZE = 2;

	// –The wrapped value.
	protected int iValue = 0;

	/** Creates a new instance of Int2The default data value is 0. * */
	public Int2() {

	}

	public Int2(int _iValue) {

		iValue = _iValue;
	}

	public boolean equals(Object _object) {

		Int2 _Int2 = (Int2) _object;

		if (this.getValue() == _Int2.getValue()) {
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

		return ((Int2) setValue(_aByte)).toString();
	}

	/**
	 * Bit 0x80 of the second byte is the sign. For example, {0xFE, 0xFF} reads as 0xFFFE, which
	 * complements and masks to 1, and (1 + 1) * -1 gives -2. The result is a new Int2, and this
	 * instance is unchanged.
	 */
	public Object setValue(byte[] _aByte) {

		int iValue = 0;
		if (_aByte.length > SIZE) {
			throw new NumberFormatException();
		}

		if ((_aByte[SIZE - 1] & 0x80) == 0) {
			iValue = (((_aByte[SIZE - 1] & 0xFF)) << 8
					| (_aByte[0] & 0xFF));
		} else {
			iValue = ~((((_aByte[SIZE - 1] & 0xFF)) << 8 | (_aByte[0] & 0xFF))) & 0xFFFF;
			iValue = (iValue + 1) * -1;
		}

		return new Int2(iValue);
	}

	public String toString() {

		return String.valueOf(iValue);
	}

	/**
	 * Writes the low byte and then bits 8 to 15, so -2 gives {0xFE, 0xFF}, matching what
	 * setValue(byte[]) decodes.
	 */
	public byte[] writeValue() {

		// Creates a new array of bytes to store the value.
		byte[] _aByte = new byte[SIZE];

		if (iValue < 0) {
			iValue = ~(iValue * -1 - 1);
		}

		_aByte[0] = (byte) ((iValue) & 0xFF);
		_aByte[1] = (byte) ((iValue >> 8) & 0xFF);

		return _aByte;
	}

	public byte[] writeValue(Object _object) {

		Int2 _Int2 = (Int2) _object;

		return _Int2.writeValue();
	}
}
