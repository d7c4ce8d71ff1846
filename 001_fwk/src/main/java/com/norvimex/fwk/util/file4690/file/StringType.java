package com.norvimex.fwk.util.file4690.file;

import com.norvimex.fwk.util.file4690.util.StringUtilities;

/**
    This class acts as an wraper for a String value Type.


 */
public class StringType extends Types {

    /**Value of the field.*/
    String valueString = null;

    /**
     * Default Contructor Class.
     *
     */
    public StringType() {


    }

    public StringType(String _string) {

        this.valueString = _string;
    }

    /**
     * Compares the trimmed string values.
     *
     */
    public boolean equals(Object _object) {
        // An argument that is not a StringType throws ClassCastException instead of returning
        // false.
        StringType _stringType = (StringType) _object;

        if (getStringValue() == null ? _stringType.getStringValue() == null
                : getStringValue().equals(_stringType.getStringValue())) {
            return true;
        }

        return false;
    }

    public String getStringValue() {

        return StringUtilities.trimIfNotNull(valueString);
    }

    public void setStringValue(String _string) {
        this.valueString = _string;
    }

    public String setStringValue(byte[] _aByte) {

        // Stores the decoded bytes in this object and returns the text as getStringValue gives it.
        return ((StringType) setValue(_aByte)).getStringValue();
    }

    /**
     * set Object to String type.
     *
     * @param _aByte Array byte to set in String type.
     * @return Object with change String type.
     */
    public Object setValue(byte[] _aByte) {

        // Decodes with the platform default charset. This object is updated, and the returned
        // StringType is a separate object holding the same text.
        valueString = new String(_aByte);

        return new StringType(valueString);
    }

    public byte[] writeValue() {

        // A value that was never set writes as an empty array instead of failing.
        if (valueString == null) {

            return new byte[0];
        }

        // Encodes with the platform default charset, so the byte count can differ from the
        // character count for non-ASCII text.
        return this.valueString.getBytes();
    }

    public byte[] writeValue(Object _object) {

        if (((StringType) _object).valueString == null) {

            return new byte[0];
        }

        return ((StringType) _object).valueString.getBytes();
    }

    public String toString() {

        return "[" + "valueString" + ":" + valueString + "]";
    }
}
