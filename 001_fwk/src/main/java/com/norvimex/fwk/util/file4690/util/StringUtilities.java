/*
 * Static string helpers for fixed-width fields, a check digit, null-tolerant trimming and byte
 * dumps. The protected constructor allows instances only from subclasses or this package.
 */
package com.norvimex.fwk.util.file4690.util;

public class StringUtilities {

    protected StringUtilities() {
    }

    /**
     * Right-aligns the text in exactly _iLengthMax characters, with null treated as empty. Longer
     * text keeps its last characters and shorter text is padded on the left, e.g. ("12345",'0',3)
     * gives "345" and ("7",'0',3) gives "007".
     */
    public static String fillLeft(String _string, char _cFill,
                                  int _iLengthMax) {

        if (_string == null) {
            _string = "";
        }

        int _iLength = _string.length();

        // Lo ajustamos al tamaño maximo
        if (_iLength > _iLengthMax) {
            _string = _string.substring(_string.length() - _iLengthMax);
        }

        _iLength = _string.length();

        // Completamos los espacios a la izquierda con el caracter de relleno
        while (_iLength < _iLengthMax) {
            _string = _cFill + _string;

            _iLength = _string.length();
        }
        
        return _string;
    }

    public static String convertEAM13(String _string) throws NotValidException {
        int _iLength = _string.length();

        // Cantidad de caracteres validos sin incluir el digito verificador
        if (_iLength != 12) {
            throw new NotValidException("Error en el formato [" + _string +
                                        "]");
        }

        char _cChar;
        int _iInt;
        int _iIndex;
        int _iTotal = 0;

        for (_iIndex = _iLength - 1; _iIndex >= 0; _iIndex--) {
            _cChar = _string.charAt(_iIndex);
            _iInt = Character.digit(_cChar, 10);

            if (_iInt == -1) {
                throw new NotValidException("Error en el formato [" + _string +
                                            "] caracter inv\u00e1lido.");
            }

            // Indexes 1, 3, ..., 11 weigh 3 and the rest weigh 1. For "200000072414" the sum is
            // 45+5=50, so the outer % 10 turns 10-0 into 0 and the result ends in 0.
            if (((_iIndex + 1) % 2) == 0) {
                _iInt = _iInt * 3;
            } else {
                _iInt *= 1;
            }
            
            _iTotal += _iInt;            
        }

        return _string + (10 - (_iTotal % 10)) % 10;
    }

        /**
         * Left-aligns the text in exactly _iLengthMax characters, with null treated as empty.
         * Longer text keeps its first characters, e.g. ("abcd",' ',2) gives "ab", and shorter text
         * is padded on the right.
         */
        public static String fillRight(String _string, char _cFill,
                                  int _iLengthMax) {

        if (_string == null) {
            _string = "";
        }

        int _iLength = _string.length();

        // Lo ajustamos al tamaño maximo
        if (_iLength > _iLengthMax) {
            _string = _string.substring(0, _iLengthMax);

            return _string;
        }

        // Completamos los espacios a la derecha con el caracter de relleno
        while (_iLength < _iLengthMax) {
            _string = _string + _cFill;

            _iLength = _string.length();
        }

        return _string;
    }

    public static void main(String[] args) throws NotValidException {
        String _string = "EAM0000724140";

        System.out.println("[" + _string + "}");

        _string = fillLeft(_string, 's', 13);

        System.out.println("[" + _string + "}");

        _string = convertEAM13("200000072414");

        System.out.println("[" + _string + "}");

    }
    
    public static String trimIfNotNull (String _string) {
        if (_string == null) {
            return _string;
        }
        
        return _string.trim();
    }
    
    /**
     * Joins the signed decimal value of each byte with no separator, so {1, -2, 30} gives "1-230".
     */
    public static String arrayByte (byte[] _aByte) {
    String _string = "";
    
        for (int _iIndex=0; _iIndex < _aByte.length; _iIndex++) {
            _string = _string + _aByte[_iIndex];
        }
        
        return _string;
    }
    
    //trim the leading zeros
    public static String trimZero(String s) {
        // Skips leading '0' bytes but always keeps the last byte, so "000" gives "0", "0012" gives
        // "12" and "" stays empty.
        byte[] b = s.getBytes();
        int j = b.length;
        int i = 0;
        while (i < j - 1 && b[i] == 0x30)
            i++;
        return new String(b, i, j - i);
    }
}
