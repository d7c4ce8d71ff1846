/*
 * Record read and written at the fixed byte offset and length that each Field carries.
 */
package com.norvimex.fwk.util.file4690.file;

public class FixedRecord
    extends Record
{
    public FixedRecord(int _iSize)
    {
        super(_iSize);
    }



    public byte[] getArrayByte(
        Field _field)
            throws RecordException
    {
        int _iOffset        = _field.getOffset();
        int _iLength        = _field.getLength();
        byte [] _aByte      = new byte[_iLength];

        System.arraycopy(aByte, _iOffset, _aByte, 0, _iLength);

        return _aByte;
    }

    /**
     * A value whose length differs from the field is copied at its own length, so a longer one
     * runs into the bytes after the field and a shorter one leaves the end of the field unchanged.
     */
    public void setArrayByte(Field _field, byte[] _aByte)
        throws RecordException
    {
        int _iOffset            = _field.getOffset();
        int _iLength            = _field.getLength();

        if (_iLength != _aByte.length)
        {
            _iLength            = _aByte.length;
        }
        System.arraycopy(_aByte, 0, aByte, _iOffset, _iLength);
    }
}
