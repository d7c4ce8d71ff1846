package com.norvimex.fwk.util.math;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * Static Class with some utility methods to work with Integers variables
 * 
 */
public final class IntegerUtilities {

	/**
	 * Parses a numerical string value, respecting hexadecimal values
	 * ("0xAAAAAAAA" format) or octal ("0333" format)
	 * 
	 * @param _string
	 *            Text string with the numerical value. The string could begin
	 *            with 0 (octal) or 0x (hexadecimal)
	 * @return Numerical value of the string in the correct format
	 */
	public static final int parseInt(String _string) {
		if (_string.startsWith("0x")) {
			return Integer.parseUnsignedInt(_string.substring(2), 16);
		} else if (_string.startsWith("0") && _string.length() > 1) {
			return Integer.parseInt(_string.substring(1), 8);
		}
		return Integer.parseInt(_string);
	}

	/**
	 * Return a hexadecial number representated in a String with the hexadecimal
	 * format
	 * 
	 * @param _iValue
	 *            Numerical value to convert into hexadecimal
	 * @return Hexadecimal value of the integer
	 */
	public static final String toHexaString(int _iValue) {
		return new StringBuffer("0x").append(Integer.toHexString(_iValue))
				.toString();
	}

	public static void main(String[] args) {
		System.out.println(IntegerUtilities.parseInt("0x21"));
	}

	/**
	 * Passes integer to a byte array (little endian)
	 * 
	 * @param _aiByte
	 *            Array where we introduce the integer
	 * @param _iOffset
	 *            Position in the array where we want to put the integer
	 * @param _iValue
	 *            Integer value we want to convert to array
	 * 
	 */
	public static final void toArrayByte(byte[] _aiByte, int _iOffset,
			int _iValue) {
		_aiByte[_iOffset] = (byte) (_iValue & 0x000000ff);
		_aiByte[_iOffset + 1] = (byte) ((_iValue >> 8) & 0x000000ff);
		_aiByte[_iOffset + 2] = (byte) ((_iValue >> 16) & 0x000000ff);
		_aiByte[_iOffset + 3] = (byte) ((_iValue >> 24) & 0x000000ff);
	}

	/**
	 * Pass the two lower bytes of an integer to a byte array (little endian)
	 * 
	 * @param _aiByte
	 *            Array where we introduce the integer
	 * @param _iOffset
	 *            Position in the array where we want to put the integer
	 * @param _iValue
	 *            Integer value we want to convert to array
	 */
	public static final void toArrayByteWord(byte[] _aiByte, int _iOffset,
			int _iValue) {
		_aiByte[_iOffset] = (byte) (_iValue & 0x000000ff);
		_aiByte[_iOffset + 1] = (byte) ((_iValue >> 8) & 0x000000ff);
	}

	/**
	 * Creates an integer with the bytes array pass (little endian). The array
	 * must have up to 4 bytes
	 * 
	 */
	public static int getBytesAsInt(byte[] b, int off, int len) {
		int value = 0;
		int tempVal;
		for (int i = 0; i < len; i++) {
			if (b[off + i] < 0) {
				tempVal = (256 + b[off + i]);
			} else {
				tempVal = (int) b[off + i];
			}
			value += (tempVal << (8 * i));
		}
		return value;
	}

	/**
	 * 
	 * Creates a long with the bytes array pass (little endian). The array must
	 * have up to 8 bytes
	 */
	public static long getBytesAsLong(byte[] b, int off, int len) {
		long value = 0;
		long tempVal;
		for (int i = 0; i < len; i++) {
			if (b[off + i] < 0) {
				tempVal = (256 + b[off + i]);
			} else {
				tempVal = (long) b[off + i];
			}
			value += (tempVal << (8 * i));
		}
		return value;
	}

	/**
	 * Get the length of the object when is serialized
	 * 
	 * @param _object
	 * @return Length in bytes, or -1 if the object can't be serialized
	 */
	public static int getObjectLength(Object _object) {
		try {
			ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream _objectOutputStream = new ObjectOutputStream(
					_byteArrayOutputStream);
			_objectOutputStream.writeObject(_object);
			return _byteArrayOutputStream.toByteArray().length;
		} catch (Exception _exception) {
			_exception.printStackTrace();
		}
		return -1;
	}
}
