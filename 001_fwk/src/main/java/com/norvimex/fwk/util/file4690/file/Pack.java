package com.norvimex.fwk.util.file4690.file;

import com.norvimex.fwk.util.file4690.util.StringUtilities;

/**
 * Wraps packed decimal data.
 */
public class Pack extends Types {

	// –The wrapped value.
	protected int iValue = 0;

	// –Size of wrapped data in bytes.
	protected static final int SIZE = 4;

	// Value in String form
	protected String valueString = "";

	/** Default constructor. Sets wrapped data to the standard default value. */
	public Pack() {
	}

	/**
	 * Constructs a Pack from an int value.
	 * 
	 * @param _iValue
	 *            Value that is to be wrapped
	 */
	public Pack(int _iValue) {

		iValue = _iValue;
		valueString = String.valueOf(_iValue);
	}

	public Pack(String _string) {

		valueString = _string;
	}

	public boolean equals(Object _object) {

		Pack _pack = (Pack) _object;

		if (this.getStringValue().equals(_pack.getStringValue())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets wrapped data.
	 * 
	 * @return Wrapped data
	 */
	public int getValue() {

		// Zero marks "not parsed yet". The string is trimmed and decoded on first use, so a real
		// value of 0 is re-parsed on every call.
		if (iValue == 0) { // Memory B.
			if (valueString == null || valueString.length() == 0)
				return 0;

			byte[] _aiByte = valueString.getBytes();
			// Trimming first keeps Integer.decode from reading a leading 0 as octal: "0012" gives
			// 12, not 10. A non-numeric string throws NumberFormatException.
			valueString = trimZero(_aiByte);
			iValue = Integer.decode(valueString);
		}

		return iValue;
	}

	/**
	 * Gets wrapped data as a long, so values beyond the int range (12-digit codes) can be read.
	 * 
	 * @return Wrapped data
	 */
	public long getLongValue() {

		if (valueString == null || valueString.length() == 0)
			return 0;

		return Long.parseLong(valueString);
	}

	public void setValue(int _iValue) {

		// Memory B.
		valueString = Integer.toString(_iValue);
		// Memory B.
		iValue = _iValue;
	}

	public String getStringValue() {

		return valueString;
	}

	/**
	 * Sets wrapped data of a passed array of bytes and returns a String object.
	 * 
	 * @param _aByte
	 *            Value that is to be wrapped.
	 * @return null if the passed array of bytes is null, otherwise returns the
	 *         wrapped byte array element, in String format.
	 */
	public String setStringValue(byte[] _aByte) {

		// A null array returns null and changes nothing. Otherwise iValue is reset to 0 so the
		// next getValue parses the new digits, which are stored untrimmed.
		if (_aByte == null) {
			return null;
		}

		// Memory B.
		iValue = 0;
		// Allways Memory. After access directly.
		valueString = new String(convert(_aByte));

		return valueString;
	}

	/**
	 * Sets wrapped data of a passed array of bytes and returns a new Pack.
	 * 
	 * @param _aByte
	 *            Value that is to be wrapped.
	 * @return null if the passed array of bytes is null, otherwise a new Pack
	 *         holding the unpacked value without leading zeros.
	 */
	public Object setValue(byte[] _aByte) {

		if (_aByte == null) {
			return null;
		}

		iValue = 0;
		// Allways Memory. After access directly.
		valueString = trimZero(convert(_aByte));

		return new Pack(valueString);
	}

	/**
	 * Returns wrapped data in the form of a byte array.
	 * 
	 * @return An array of bytes representing the wrapped value.
	 */
	public byte[] writeValue() {
		// Creates a new array of bytes to store the value.
		byte[] _aByte = valueString.getBytes();
		// Packs two digit characters per byte using only their low nibbles. An odd length puts 0xF
		// in the first high nibble, so "-12" becomes {0xFD, 0x12}. An empty string gives an empty
		// array.
		byte[] _aPackByte = null;
		int _iLength = _aByte.length / 2;
		if ((_aByte.length % 2) != 0) {
			// Creates a new array of bytes to store the value.
			_iLength++;
			_aPackByte = new byte[_iLength];

			for (int _iIndex = _iLength - 1; _iIndex >= 1; _iIndex--) {
				_aPackByte[_iIndex] = (byte) (((_aByte[_iIndex * 2 - 1] & 0xF) << 4) | ((_aByte[_iIndex * 2] & 0xF)));
			}
			_aPackByte[0] = (byte) (0xF0 | (_aByte[0] & 0xF));
		} else {
			_aPackByte = new byte[_iLength];

			for (int _iIndex = _iLength - 1; _iIndex >= 0; _iIndex--) {
				_aPackByte[_iIndex] = (byte) (((_aByte[_iIndex * 2] & 0xF) << 4) | ((_aByte[_iIndex * 2 + 1] & 0xF)));
			}
		}

		return _aPackByte;
	}

	/**
	 * Returns the wrapped data of the passed Pack in the form of a byte array.
	 * 
	 * @return An array of bytes representing the wrapped value.
	 */
	public byte[] writeValue(Object _object) {

		// Converts object to byte array.
		Pack _pack = (Pack) _object;

		return _pack.writeValue();
	}

	/**
	 * Unpacks the passed bytes into ASCII digits, two per byte, turning the
	 * sign nibbles into a leading '-' where present.
	 * 
	 * @param _aBytes
	 *            Packed bytes.
	 * @return The unpacked digits.
	 */
	protected byte[] convert(byte[] _aBytes) {

		// Each nibble becomes 0x30 plus its value, so 0xF reads as '?' and 0xD as '='. {0xFD,
		// 0x12} unpacks to "?=12", then to "-12".
		int _iLength = _aBytes.length;
		byte[] _aPackByte = new byte[_iLength * 2];
		int _iPackIndex = 0;
		for (int _iIndex = _iLength - 1; _iIndex >= 0; _iIndex--) {
			_iPackIndex = 2 * _iIndex;
			_aPackByte[_iPackIndex + 1] = (byte) (0x30 | (_aBytes[_iIndex] & 0x0F));
			_aPackByte[_iPackIndex] = (byte) (0x30 | ((_aBytes[_iIndex] >> 4) & 0x0F));
		}
		if (_aPackByte.length == 0) {
			return _aPackByte;
		} else if (_aPackByte[0] == '?') {
			_aPackByte[0] = 48;
			if (_aPackByte[1] == '=') {
				_aPackByte[1] = '-';
				byte[] _aNewPackByte = new byte[_aPackByte.length - 1];
				System.arraycopy(_aPackByte, 1, _aNewPackByte, 0,
						_aNewPackByte.length);
				_aPackByte = _aNewPackByte;
			}
		} else if (_aPackByte[0] == '=') {
			// A leading '=' on its own becomes '-' in place, keeping the length.
			_aPackByte[0] = '-';
		}
		return _aPackByte;
	}

	/**
	 * An empty array throws ArrayIndexOutOfBoundsException. At least one digit is kept, so "000"
	 * gives "0" and "-007" gives "-7".
	 */
	protected String trimZero(byte[] _aBytes) {
		int _iPackLength = _aBytes.length;
		int _iIndex1 = 0;
		if (_aBytes[0] == '-') {
			_iIndex1 = 1;
		}
		// Skips leading zeros, keeping at least the last digit.
		while (_iIndex1 < (_iPackLength - 1) && _aBytes[_iIndex1] == 48) {
			_iIndex1++;
		}
		if (_aBytes[0] == '-') {
			return "-" + new String(_aBytes, _iIndex1, _iPackLength - _iIndex1);
		} else {
			return new String(_aBytes, _iIndex1, _iPackLength - _iIndex1);
		}
	}

	/**
	 * Pads the string value to twice the field length: on the left if the
	 * field is right justified, otherwise on the right if a filler is set.
	 * 
	 * @param _field
	 * @param _valueTypes
	 */
	public void format(Field _field, Types _valueTypes) {

		// Pads to twice the field length because each byte holds two digits: a 3-byte field pads
		// to 6 characters. Nothing changes unless justification is "R" or a filler is set. A zero
		// filler goes after the minus sign: -250 in a 4-byte field gives -0000250.
		if (_field.getJustifyString() != null
				&& _field.getJustifyString().equals("R")) {

			String _sign = _field.getFiller() == '0' && _valueTypes.getStringValue().startsWith("-") ? "-" : "";
			_valueTypes.setStringValue(_sign + StringUtilities.fillLeft(_valueTypes
					.getStringValue().substring(_sign.length()), _field.getFiller(), (_field.getLength() * 2) - _sign.length()));

		} else if (_field.isFiller()) {

			_valueTypes.setStringValue(StringUtilities.fillRight(_valueTypes
					.getStringValue(), _field.getFiller(), (_field.getLength() * 2)));
		}
	}

	public String toString() {

		return new StringBuffer().append("valueString: ").append(valueString)
				.append(" ivalue: ").append(iValue).toString();
	}

	public static void main(String[] _aArgumentString) {
		System.out.println("Iniciando");
		byte[] _aByte = new byte[2];
		_aByte[0] = (byte) 0xFD;
		_aByte[1] = (byte) 0x21;

		Pack _pack = new Pack();

		System.out.println(_pack.setValue(_aByte));
	}

	public void setStringValue(String _string) {
		iValue = 0;
		this.valueString = _string;
	}
}
