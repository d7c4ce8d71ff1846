package com.norvimex.fwk.util.file4690.file;

import com.norvimex.fwk.util.encode.ByteArrayUtilities;

/**
    This class acts as an wraper for a String value Type stored in EBCDIC.
 */
public class EBCType extends StringType {

    /**
     * Default Contructor Class.
     */
    public EBCType() {
    }

    public EBCType(String _string) {
        super(_string);
    }

    /**
     * set Object to String type, decoding the EBCDIC bytes.
     */
    public Object setValue(byte[] _aByte) {
        valueString = new String(_aByte, ByteArrayUtilities.EBCDIC);
        return new EBCType(valueString);
    }

    public byte[] writeValue() {
        return writeValue(this);
    }

    public byte[] writeValue(Object _object) {
        String _string = ((StringType) _object).valueString;
        return _string == null ? new byte[0] : _string.getBytes(ByteArrayUtilities.EBCDIC);
    }
}
