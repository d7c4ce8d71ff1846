package com.norvimex.fwk.util.encode;

import java.nio.charset.Charset;

/**
 * Byte array conversions.
 */
public class ByteArrayUtilities {

    /** The EBCDIC code page of the 4690 host files (the JDK's IBM037 charset). */
    public static final Charset EBCDIC = Charset.forName("Cp037");

    /**
     * Decodes EBCDIC bytes, one character per byte.
     *
     * @param _bytes EBCDIC bytes.
     * @return the characters.
     */
    public static char[] decodeEBCDIC(byte[] _bytes) {
        return new String(_bytes, EBCDIC).toCharArray();
    }
}
