package com.norvimex.fwk.util.file4690.file;

import com.norvimex.fwk.util.file4690.util.StringUtilities;

import java.io.Serializable;

/**
    This class acts as an abstract wraper for the Types classes.

 * @see StringType
 * @see ShortWrapper
 */
public abstract class Types implements Serializable {

    /**Default Contructor Class.*/
    public Types() {
    }

    /**
     * Compares this value with another one.
     *
     */
    public abstract boolean equals(Object _object);

    /**
     * Return the String Value.
     */
    public String getStringValue() {

        // Subclasses that do not override this return null, which format passes on to the fill
        // helpers.
        return null;
    }

    public void setStringValue(String _string) {
    }

    /**
     * set value as array byte.
     *
     * @param _aByte Array byte to set value.
     */
    public abstract String setStringValue(byte[] _aByte);

    /**
     * set Object to type.
     *
     * @param _aByte Array byte to set type.
     * @return Object with change type.
     */
    public abstract Object setValue(byte[] _aByte);

    /**
     * set Integer Value.
     *
     * @param _iValue Integer Value.
     */
    public void setValue(int _iValue) {
    }

    /**
     * return Integer Value.
     *
     * @return  Integer Value.
     */
    public int getValue() {
        // Defaults to 0 for types without a numeric value.
        return 0;
    }

    /**
     * get value in long.
     *
     * @return value long.
     */
    public long getLongValue() {
        // Widens the int from getValue, so the result never leaves the int range unless a subclass
        // overrides this.
        return getValue();
    }

    /**
     * return value as array byte.
     *
     * @return Array byte the value bytes.
     */
    public abstract byte[] writeValue();

    /**
     * return Object value as array byte.
     *
     * @param _object Object whose value is written.
     * @return Array byte the value bytes.
     */
    public abstract byte[] writeValue(Object _object);

    /**
     * Format this body Entry.
     *
     * @param _field Value field to format.
     * @param _valueTypes Value to format.
     */
    public void format(Field _field, Types _valueTypes) {

        // Changes the given value, not this object. A justify of "R" pads on the left to the field
        // length. Otherwise only filler fields are padded on the right, and other fields are left
        // unchanged.
        if ((_field.getJustifyString() != null) && _field.getJustifyString().equals("R")) {
            _valueTypes.setStringValue(StringUtilities.fillLeft(_valueTypes.getStringValue(), _field.getFiller(), _field.getLength()));
        } else if (_field.isFiller()) {
            _valueTypes.setStringValue(StringUtilities.fillRight(_valueTypes.getStringValue(), _field.getFiller(), _field.getLength()));
        }
    }
}
