package com.norvimex.fwk.communication.impl.x25;

import com.norvimex.fwk.communication.io.impl.HeaderReader;

/**
 * Reads the messages of an X25InputStream: each one is preceded by a two-byte big-endian length.
 */
public class X25HeaderReader extends HeaderReader {

    public X25HeaderReader() {
        super();

        setHeaderSize(2);
    }

    protected int readHeader(byte[] header) {
        return ((header[0] & 0xFF) << 8) + (header[1] & 0xFF);
    }
}
