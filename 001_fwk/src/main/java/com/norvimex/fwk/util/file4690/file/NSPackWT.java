/*
 * Variant of NSPack that keeps every leading zero when it unpacks, so {0x01, 0x23} reads "0123",
 * where Pack gives "123".
 */
package com.norvimex.fwk.util.file4690.file;

public class NSPackWT extends NSPack {

	protected String trimZero(byte[] _aBytes) {
		int _iPackLength = _aBytes.length;
		int _iIndex1 = 0;
		if (_aBytes[0] == '-') {
			_iIndex1 = 1;
		}
		if (_aBytes[0] == '-') {
			return "-" + new String(_aBytes, _iIndex1, _iPackLength - _iIndex1);
		} else {
			return new String(_aBytes, _iIndex1, _iPackLength - _iIndex1);
		}
	}

	/**
	 * Unlike Pack's convert, this leaves sign nibbles unconverted: a nibble of 0xD stays the
	 * character '='.
	 */
	protected byte[] convert(byte[] _aBytes) {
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
		}
		return _aPackByte;
	}
}
