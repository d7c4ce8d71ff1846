/*
 * Integer identifier type built on IntWrapper. Value access, string form, equality and hashCode
 * all pass straight to the superclass, so an ID compares and hashes like the IntWrapper it
 * extends.
 */
package com.norvimex.fwk.util.file4690.file;

public class ID
    extends IntWrapper
{
    public ID(int _iID)
    {
        super(_iID);
    }

    public ID(String _string)
        throws NumberFormatException
    {
        super(_string);
    }

    public void setValue(int _iID) {
        super.setValue(_iID);
    }

    public int getValue() {
        return super.getValue();
    }

    public String getStringValue()
    {
        return super.getStringValue();
    }

    public boolean equals(Object _object)
    {
        return super.equals(_object);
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

    /**
     * Labels the value with a leading space, so a value of 7 prints as " ID[value:7]".
     */
    public String toString()
    {
        return new StringBuffer().
               append(" ID[").
               append("value:").
               append(getValue()).
               append("]").
               toString();
    }

    public int hashCode()
    {
		return super.hashCode();
	}
}
