/*
 * Binary-string view over Pack: the value Pack holds is rendered in base 2, so a value of 5 reads
 * as 101.
 */
package com.norvimex.fwk.util.file4690.file;

public class BinaryPack
    extends Pack
{
    public BinaryPack()
    {
        super();
    }

    public BinaryPack(int _iValue)
    {
        super(_iValue);
    }

    public BinaryPack(String _string)
    {
        super(_string);
    }

    public String getStringValue()
    {
        return Long.toBinaryString(iValue);
    }

    /**
     * Throws NumberFormatException when the string Pack decodes is not a plain long.
     */
    public String setStringValue(byte[] _aByte)
    {
        String _string = Long.toBinaryString(Long.parseLong(super.setStringValue(_aByte)));
        return _string;
    }
}
