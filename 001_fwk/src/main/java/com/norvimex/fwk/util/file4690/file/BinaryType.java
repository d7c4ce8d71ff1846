/*
 * Holds an unsigned big-endian integer both as raw bytes and as its decimal string, and keeps the
 * two in step: setting the string encodes bytes, and decoding bytes sets the string.
 * setValue(byte[]) and setStringValue(byte[]) work on a fresh instance and leave this one
 * untouched, while setStringValue(String) and setValue(int) change this one. format pads or trims
 * binaryValue to the field's length before it is written.
 */
package com.norvimex.fwk.util.file4690.file;

public class BinaryType
    extends Types
{
    /**
     * Decimal text and raw bytes of the same value; each setter fills one and derives the other.
     */
    String  stringValue = null;
    byte[]  binaryValue = null;

    protected void encode(String _stringValue)
    {
        int _iValue = Integer.parseInt(_stringValue);

        int _iBinaryLength = (int)Math.rint(Math.log(_iValue) / Math.log(16));

        if (_iBinaryLength <= 0)
        {
            _iBinaryLength = 1;
        }

        binaryValue = new byte[_iBinaryLength];
        int _i, _offset;

        // Big-endian: the least significant byte goes last.
        for (_i = _iBinaryLength - 1, _offset = 0; _i >= 0; _i--)
        {
            binaryValue[_i] = (byte)((_iValue >> _offset) & 0xFF);
            _offset += 8;
        }
    }

    /**
     * Rebuilds the value with the first byte most significant, so {0x01, 0x02} gives 1*256 + 2 =
     * 258, stored as "258". The & 0xFF stops bytes above 0x7F from sign-extending.
     */
    protected void decode(byte[] _binaryValue)
    {
        int _iValue = 0;
        int _i, _offset;

        for (_i = _binaryValue.length - 1, _offset = 0; _i >= 0; _i--)
        {
            _iValue += (_binaryValue[_i] & 0xFF) << _offset;
            _offset += 8;
        }
        stringValue = Integer.toString(_iValue);
    }

    public BinaryType()
    {
    }

    /**
     * Takes the string's bytes in the default charset as the raw value, so "A" in an
     * ASCII-compatible charset decodes to 65.
     */
    public BinaryType(
        String _binaryValue)
    {
        binaryValue                 = _binaryValue.getBytes();
        decode(binaryValue);
    }

    public boolean equals(Object _object)
    {
        BinaryType _binaryType = (BinaryType)_object;
        return getStringValue() == null ? _binaryType.getStringValue() == null
                : getStringValue().equals(_binaryType.getStringValue());
    }

    public String setStringValue(byte[] _aByte)
    {
        BinaryType _tmp = (BinaryType) setValue(_aByte);
        return _tmp.getStringValue();
    }

    /**
     * Clones the input so later changes to the caller's array do not reach the new instance.
     */
    public Object setValue(byte[] _aByte)
    {
        BinaryType _binaryType = new BinaryType();
        _binaryType.binaryValue = _aByte.clone();
        _binaryType.decode(_binaryType.binaryValue);
        return _binaryType;
    }

    public byte[] writeValue()
    {
        return binaryValue;
    }

    public byte[] writeValue(Object _object)
    {
        return ((BinaryType)_object).binaryValue;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public void setStringValue(String _string)
    {
        stringValue = _string;
        encode(_string);
    }

    public String toString()
    {
        return new StringBuffer().
               append("[StringValue:").
               append(stringValue).
               append("]").
               append("[BinaryValue:").
               append(binaryValue).
               append("]").toString();
    }

    public void setValue(int _iValue)
    {
        setStringValue(Integer.toString(_iValue));
    }

    /**
     * Acts only when the field has a filler set. The filler character must be a digit that
     * Byte.parseByte accepts, and its numeric value, not its character code, becomes the pad byte.
     */
    public void format(Field _field, Types _valueTypes)
    {
        if (_field.isFiller())
        {
            byte iFiller = Byte.parseByte(Character.toString(_field.getFiller()));

            // Shorter values are right-aligned: with 2 bytes and a field length of 4, the result
            // is filler, filler, b0, b1.
            if (binaryValue.length < _field.getLength())
            {
                byte [] _tmp = new byte[_field.getLength()];
                int _cutValue = _tmp.length - binaryValue.length;
                System.arraycopy(binaryValue, 0, _tmp, _cutValue, binaryValue.length);
                // para rellenar el excedente.

                for (int _i = 0; _i < _cutValue; _i++)
                {
                    _tmp[_i] = iFiller;
                }
                binaryValue = _tmp;
            }

            // Longer values keep their rightmost bytes, so 5 bytes going into a 3-byte field lose
            // the first 2.
            if (binaryValue.length > _field.getLength())
            {
                byte [] _tmp    = new byte[_field.getLength()];
                byte [] _tmpOld = binaryValue;
                int     _start  = _tmpOld.length - _tmp.length;
                System.arraycopy(binaryValue, _start, _tmp, 0, _tmp.length);
                binaryValue = _tmp;
            }
        }
    }
}
