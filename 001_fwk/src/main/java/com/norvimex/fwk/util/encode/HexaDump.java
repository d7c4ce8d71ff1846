/*
 * Renders byte arrays as a hex dump, one line per 16 bytes: a five-digit hex offset, the 16 byte
 * values in two groups of eight, then a character column between bars. toHex and toEBCHex share
 * this layout and the private helpers: getByte and getChar read past the array end as zero,
 * rightJustify pads with leading zeros, and isPrintableAscii decides which characters appear
 * rather than a dot. toEBCHex adds a second character column taken from
 * ByteArrayUtilities.decodeEBCDIC.
 */
package com.norvimex.fwk.util.encode;

/**
 * A straightforward hexadecimal dump utility. 
 */
public class HexaDump {
    private static final int SEG_SIZE = 16;
    private static final String SEPARATOR_STR = "\n";

    /**
	 * Returns a byte array in hexadecimal dump format.
	 * The dump is formatted in 16-byte segments, with 8 bytes separated
	 * from the other 8 bytes by two spaces.  Each line in the dump is
	 * separated by a linefeed.
	 * @param _bytes the byte array
	 * @return the hexadecimal dump string
	 */
	public static final String toHex(byte[] _bytes) {
		int _offset = 0;
        StringBuffer _buf = new StringBuffer();
        // An empty array skips the loop and yields an empty string; a final partial line is still
        // padded to 16 positions.
        for (int _iIndex = 0; _iIndex < _bytes.length; _iIndex += SEG_SIZE) {
            // _offset counts lines, so the label is _offset*16 in hex: the second line reads 00010
            // and the seventeenth 00100.
            _buf.append(rightJustify(Integer.toHexString(_offset * SEG_SIZE), 5)).append(": ");
            
            int i = 0;
        	// Writes bytes 0 to 6, each followed by a space; byte 7 is written separately without
        	// one, and its post-increment leaves i at 8 for the second half.
        	for (i = 0; i < SEG_SIZE / 2 - 1; i++) {
                // Masking with 0xff maps a negative byte to 0..255, so -1 prints as ff instead of
                // ffffffff.
                _buf.append(rightJustify(Integer.toHexString(getByte(_bytes, _iIndex + i) & 0xff), 2)).append(" ");
            }
        		
            _buf.append(rightJustify(Integer.toHexString(getByte(_bytes, _iIndex + i++) & 0xff), 2));
            // Byte 7 plus these two spaces leave a double gap between the halves, for example "07
            // 08".
            _buf.append("  ");
            
            for (; i < SEG_SIZE; i++) {
            	// Positions past the array end print as 00 because getByte returns 0 there.
            	_buf.append(rightJustify(Integer.toHexString(getByte(_bytes, _iIndex + i) & 0xff), 2)).append(" ");
            }

        	// The trailing space of byte 15 plus this leading space put two spaces before the bar.
        	_buf.append(" |");

        	for (i = 0; i < SEG_SIZE / 2; i++) {
        		// Positions past the end come back as char 0, a control character, so they show as
        		// '.'.
        		char c = getChar(_bytes, _iIndex + i);
        		if (!isPrintableAscii(c))
        			c = '.';
        		_buf.append(c);
        	}

        	for (; i < SEG_SIZE; i++) {
        		char c = getChar(_bytes, _iIndex + i);
        		if (!isPrintableAscii(c))
        			c = '.';
        		_buf.append(c);
        	}

        	_buf.append("|").append(SEPARATOR_STR);

            _offset++;
        }
		
        return _buf.toString();
    }

    /**
     * Left-pads the text with zeros up to the given width.
     * @param text the text to pad
     * @param width the minimum size of the String
     * @return String the justified String
     */
    private static String rightJustify(String text, int width) {
        StringBuffer _stringBuffer = new StringBuffer();
        // Text already at or beyond width gets no padding; offset 0x100000 prints with six digits.
        for (int i = width - text.length(); i > 0; i--) {
            _stringBuffer.append("0");
        }

        return _stringBuffer.append(text).toString();
    }
    
    private static boolean isPrintableAscii(char c) {
      // isISOControl covers 0x00-0x1F and 0x7F-0x9F; bytes 0xA0-0xFF pass and print as their
      // Latin-1 characters.
      return !Character.isISOControl(c);
    }

    private static char getChar(byte[] _bytes, int _index) {
        char _c = 0;
        if (_index < _bytes.length) {
        	// The mask stops sign extension, so byte 0xE9 becomes char U+00E9 rather than U+FFE9.
        	_c = (char) (_bytes[_index] & 0xFF);
        }
        return _c;
    }

    private static byte getByte(byte[] _bytes, int _index) {
        byte _b = 0;
        if (_index < _bytes.length) {
        	_b = _bytes[_index];
        }
        return _b;
    }
    
    public static final String toEBCHex(byte[] _bytes) {
		int _offset = 0;
        StringBuffer _buf = new StringBuffer();
        // The decoded string is indexed by byte position, so its column lines up with the hex only
        // while decoding yields one character per byte.
        String _ebcDecoded = new String( ByteArrayUtilities.decodeEBCDIC(_bytes));
        for (int _iIndex = 0; _iIndex < _bytes.length; _iIndex += SEG_SIZE) {
            _buf.append(rightJustify(Integer.toHexString(_offset * SEG_SIZE), 5)).append(": ");
            
            int i = 0;
        	for (i = 0; i < SEG_SIZE / 2 - 1; i++) {
                _buf.append(rightJustify(Integer.toHexString(getByte(_bytes, _iIndex + i) & 0xff), 2)).append(" ");
            }
        		
            _buf.append(rightJustify(Integer.toHexString(getByte(_bytes, _iIndex + i++) & 0xff), 2));
            _buf.append("  ");
            
            for (; i < SEG_SIZE; i++) {
            	_buf.append(rightJustify(Integer.toHexString(getByte(_bytes, _iIndex + i) & 0xff), 2)).append(" ");
            }

        	_buf.append(" |");

        	for (i = 0; i < SEG_SIZE / 2; i++) {
        		char c = getChar(_bytes, _iIndex + i);
        		if (!isPrintableAscii(c))
        			c = '.';
        		_buf.append(c);
        	}

        	for (; i < SEG_SIZE; i++) {
        		char c = getChar(_bytes, _iIndex + i);
        		if (!isPrintableAscii(c))
        			c = '.';
        		_buf.append(c);
        	}

        	_buf.append("|");

        	// Closes the raw character column and opens the decoded one, giving "| |" between
        	// them.
        	_buf.append(" |");

        	for (i = 0; i < SEG_SIZE / 2; i++) {
        		char c;
        		// Positions beyond the decoded string's length show '.', as do control characters
        		// below.
        		if ( (_iIndex + i) < _ebcDecoded.length())
        			c = _ebcDecoded.charAt(_iIndex + i);
        		else 
        			c = '.';
        		if (!isPrintableAscii(c))
        			c = '.';
        		_buf.append(c);
        	}

        	for (; i < SEG_SIZE; i++) {
        		char c;
        		if ( (_iIndex + i) < _ebcDecoded.length())
        			c = _ebcDecoded.charAt(_iIndex + i);
        		else 
        			c = '.';
        		if (!isPrintableAscii(c))
        			c = '.';
        		_buf.append(c);
        	}

        	
        	_buf.append("|").append(SEPARATOR_STR);

            _offset++;
        }
		
        return _buf.toString();
    }
}
