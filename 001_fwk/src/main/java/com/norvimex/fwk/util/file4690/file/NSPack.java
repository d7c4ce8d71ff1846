package com.norvimex.fwk.util.file4690.file;

public class NSPack extends Pack {

	public NSPack() {

		super();
	}

	public NSPack(int _iValue) {

		super(_iValue);
	}

	public NSPack(String _string) {

		super(_string);
	}

	/**
	 * Same packing as Pack, except an odd-length string gets 0 instead of 0xF in the first high
	 * nibble. "123" becomes {0x01, 0x23}, where Pack gives {0xF1, 0x23}.
	 */
	public byte[] writeValue() {
		// Creates a new array of bytes to store the value.
		byte[] _aByte = valueString.getBytes();
		byte[] _aPackByte = null;

		int _iLength = _aByte.length / 2;
		if ((_aByte.length % 2) != 0) {
			// Creates a new array of bytes to store the value.
			_iLength++;
			_aPackByte = new byte[_iLength];

			for (int _iIndex = _iLength - 1; _iIndex >= 1; _iIndex--) {
				_aPackByte[_iIndex] = (byte) (((_aByte[_iIndex * 2 - 1] & 0xF) << 4) | ((_aByte[_iIndex * 2] & 0xF)));
			}
			_aPackByte[0] = (byte) (0 | (_aByte[0] & 0xF));
		} else {
			_aPackByte = new byte[_iLength];

			for (int _iIndex = _iLength - 1; _iIndex >= 0; _iIndex--) {
				_aPackByte[_iIndex] = (byte) (((_aByte[_iIndex * 2] & 0xF) << 4) | ((_aByte[_iIndex * 2 + 1] & 0xF)));
			}
		}

		return _aPackByte;
	}
}
