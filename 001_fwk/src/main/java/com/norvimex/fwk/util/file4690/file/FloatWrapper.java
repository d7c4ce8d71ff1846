/*
 * Wraps a float as a field value type. It renders the value as text in the default Float form, or
 * through ArtsDecimalFormat when a pattern was given. Equality compares the float values, and
 * hashCode comes from Float over the same value.
 */
package com.norvimex.fwk.util.file4690.file;

import com.norvimex.fwk.util.file4690.util.ArtsDecimalFormat;

public class FloatWrapper
    extends Types
{
    protected float fFloatWrapper;
    protected String patternString = null;

    public FloatWrapper(float _fFloatWrapper)
    {
        fFloatWrapper = _fFloatWrapper;
    }

    public FloatWrapper(float _fFloatWrapper, String _patternString)
    {
        fFloatWrapper = _fFloatWrapper;
        patternString = _patternString;
    }

    /**
     * Text that does not parse as a float, such as "abc", gives a value of 0, because the
     * exception is caught here.
     */
    public FloatWrapper(String _string)
        throws NumberFormatException
    {
        try
        {
            fFloatWrapper = Float.valueOf(_string).floatValue();
        }
        catch (NumberFormatException _exception)
        {
            fFloatWrapper = 0;
        }
    }

    public void setValue(float _fFloatWrapper)
    {
        fFloatWrapper = _fFloatWrapper;
    }

    public float getFloatValue()
    {
        return fFloatWrapper;
    }

    /**
     * A new formatter is built from patternString on each call; with no pattern, 1.5f renders as
     * "1.5".
     */
    public String getStringValue()
    {
        if (patternString != null)
        {
            ArtsDecimalFormat _decimalFormat = new ArtsDecimalFormat(patternString);

            return _decimalFormat.format(getFloatValue());
        }
        else
        {
            return Float.toString(getFloatValue());
        }
    }

    /**
     * Anything that is not a FloatWrapper, null included, compares as unequal, because the failed
     * cast or null access is caught.
     */
    public boolean equals(Object _object)
    {
        try
        {
            FloatWrapper _floatWrapper = (FloatWrapper) _object;
            return getFloatValue() == _floatWrapper.getFloatValue();
        }
        catch (Exception _exception)
        {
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

    public String toString()
    {
        return new StringBuffer().
               append(" FloatWrapper[").
               append("value:").
               append(getFloatValue()).
               append("]").
               toString();
    }

    public int hashCode()
    {
		return (new Float(getFloatValue())).hashCode();
	}

    /**
     * Formats with the given pattern and multiplier on a fresh formatter and leaves patternString
     * untouched.
     */
    public String format(String _patternString, int _iMultiplier) {
        ArtsDecimalFormat _decimalFormat = new ArtsDecimalFormat(_patternString);
        _decimalFormat.setMultiplier(_iMultiplier);

        return _decimalFormat.format(getFloatValue());
    }
}
