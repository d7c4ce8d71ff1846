/*
 * Holds a mutable short as a Types value and exposes it as an int, a short and decimal text, with
 * equality and hashing based on the short alone; the byte-array conversion methods return null.
 */
package com.norvimex.fwk.util.file4690.file;

/**
    This class acts as a Wrapper for a short value.
 */
public class ShortWrapper extends Types {

    protected short iShortWrapper;

    public ShortWrapper(short _iShortWrapper) {
        this.iShortWrapper = _iShortWrapper;
    }

    public void setValue(short _iShortWrapper) {
        this.iShortWrapper = _iShortWrapper;
    }

    /**
     * The short is widened to int with its sign kept, so -1 stays -1; the inherited getLongValue
     * returns this result.
     */
    public int getValue() {
        return this.iShortWrapper;
    }

    public short getShortValue() {
        return this.iShortWrapper;
    }

    public String getStringValue() {
        return (Short.toString(getShortValue()));
    }

    /**
     * A null or non-ShortWrapper argument throws inside the try, and the catch turns that into
     * false.
     */
    public boolean equals(Object _object) {
        try {
            ShortWrapper _shortWrapper = (ShortWrapper) _object;

            if (getShortValue() == _shortWrapper.getShortValue()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception _exception) {
            return false;
        }
    }

    public String setStringValue(byte[] _aByte) {
        return null;
    }

    public Object setValue(byte[] _aByte) {
        return null;
    }

    public byte[] writeValue() {
        return null;
    }

    public byte[] writeValue(Object _object) {
        return null;
    }

    public String toString() {
        String _resultString = " ShortWrapper[value:";
        _resultString += getShortValue();
        _resultString += "]";

        return _resultString;
    }

    /**
     * Short's hash equals its value, for example 7 hashes to 7, so values equal under equals share
     * a hash code.
     */
    public int hashCode() {
        Short _shortValue = new Short(getShortValue());

        return _shortValue.hashCode();
    }
}
