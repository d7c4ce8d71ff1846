/*
 * Describes one field of a record layout: its value type and name, plus either a byte offset and
 * length for fixed records or a 1-based position for delimited ones. A field built with a Vector
 * of Structure entries acts as a switch. setCondition reads the field's text, picks the entry
 * whose condition matches, and may move offset and length to that entry's values;
 * getRecordStructure then returns the chosen entry's layout. Filler, justification, defaults,
 * description and the assert string are plain settings, and BinaryType.format pads only when a
 * filler was set.
 */
package com.norvimex.fwk.util.file4690.file;

import java.util.Vector;

public class Field
{
    protected Types types;
    protected int iLength;
    protected int iOffset;
    /**
     * Offset and length as constructed. setCondition starts again from these before applying a
     * structure's overrides, and a field whose two defaults are both zero keeps whatever offset
     * and length it has.
     */
    protected int iDefaultLength;
    protected int iDefaultOffset;
    protected int iPosition;
    protected String nameString;
    protected Vector vector;
    protected boolean bStructure;
    /**
     * Index in vector of the structure chosen by setCondition. It starts at 0, so
     * getRecordStructure returns the first entry until a condition is set.
     */
    protected int iStructure;
    protected int iCount;
    protected char cFiller;
    protected String justifyString;
    protected Vector defaultVector;
    protected boolean bFiller;
    protected String descriptionString;
    protected String assertField;

    /**
     * Position-based structure field; its defaults stay zero, so setCondition never changes its
     * offset or length.
     */
    public Field(Types _types, String _nameString, int _iPosition,
                 int _iCount, Vector _vector)
    {
        types       = null;
        iLength     = 0;
        iOffset     = 0;
        nameString  = "";
        vector      = null;
        bStructure  = false;
        iCount      = 0;
        cFiller     = ' ';
        justifyString = "";
        defaultVector   = null;
        bFiller         = false;
        descriptionString = "";
        assertField = "";
        vector      = _vector;
        types       = _types;
        nameString  = _nameString;
        iCount      = _iCount;
        bStructure  = true;
        iPosition   = _iPosition;
    }

    /**
     * Plain field with no position, offset or length.
     */
    public Field(Types _types, String _nameString)
    {
        iLength     = 0;
        iOffset     = 0;
        nameString  = "";
        vector      = null;
        bStructure  = false;
        iCount      = 0;
        cFiller     = ' ';
        iPosition       = 0;
        justifyString   = "";
        defaultVector   = null;
        bFiller         = false;
        descriptionString   = "";
        assertField         = "";
        types               = _types;
        nameString          = _nameString;
    }

    /**
     * Positioned field that carries an assert string.
     */
    public Field(Types _types, String _nameString, int _iPosition, String assertField)
    {
        iLength     = 0;
        iOffset     = 0;
        nameString  = "";
        vector      = null;
        bStructure  = false;
        iCount      = 0;
        cFiller     = ' ';
        iPosition       = 0;
        justifyString   = "";
        defaultVector   = null;
        bFiller         = false;
        descriptionString   = "";
        this.assertField = "";
        types               = _types;
        iPosition           = _iPosition;
        nameString          = _nameString;
        this.assertField     = assertField;
    }

    /**
     * Fixed field; the offset and length are also kept as defaults.
     */
    public Field(Types _types, String _nameString, int _iOffset, int _iLength)
    {
        iPosition           = 0;
        vector              = null;
        bStructure          = false;
        iCount              = 0;
        cFiller             = ' ';
        justifyString       = "";
        defaultVector       = null;
        bFiller             = false;
        descriptionString   = "";
        assertField         = "";
        types               = _types;
        iLength             = _iLength;
        iOffset             = _iOffset;
        nameString          = _nameString;        
        iDefaultLength      = _iLength;
        iDefaultOffset      = _iOffset;
    }

    /**
     * Fixed structure field whose offset and length can be overridden by each structure entry.
     */
    public Field(Types _types, String _nameString, int _iOffset, int _iLength, int _iCount, Vector _vector)
    {
        iPosition       = 0;
        cFiller         = ' ';
        justifyString   = "";
        defaultVector   = null;
        bFiller         = false;
        descriptionString   = "";
        assertField     = "";
        types           = _types;
        iLength         = _iLength;
        iOffset         = _iOffset;
        nameString      = _nameString;
        vector          = _vector;
        iCount          = _iCount;
        bStructure      = true;
        iDefaultLength  = _iLength;
        iDefaultOffset  = _iOffset;
    }

    public int getLength()
    {
        return iLength;
    }

    /**
     * Changes only the current length; the default stays, so the next setCondition may restore it.
     */
    public void setLength(int _iLength)
    {
        iLength = _iLength;
    }

    public int getDefaultLength()
    {
        return iDefaultLength;
    }

    public String getName()
    {
        return nameString;
    }

    public String getDescription()
    {
        return descriptionString;
    }

    public void setDescription(String _descriptionString)
    {
        descriptionString = _descriptionString;
    }

    public int getOffset()
    {
        return iOffset;
    }

    public int getDefaultOffset()
    {
        return iDefaultOffset;
    }

    public void setOffset(int _iOffset)
    {
        iOffset = _iOffset;
    }

    public int getPosition()
    {
        return iPosition;
    }

    public int getCount()
    {
        return iCount;
    }

    public Types getType()
    {
        return types;
    }

    public Vector getVector()
    {
        return vector;
    }

    public boolean isStructure()
    {
        return bStructure;
    }

    public char getFiller()
    {
        return cFiller;
    }

    /**
     * Also marks the field as having a filler, which isFiller reports and which BinaryType.format
     * needs before it pads or trims.
     */
    public void setFiller(char _cFiller)
    {
        cFiller = _cFiller;
        bFiller = true;
    }

    public boolean isFiller()
    {
        return bFiller;
    }

    public String getJustifyString()
    {
        return justifyString;
    }

    public void setJustifyString(String _justifyString)
    {
        justifyString = _justifyString;
    }

    /**
     * Chooses the structure from the data. For each entry in order it sets that entry's offset and
     * length, reads that slice of the record as default-charset text, and compares it, trimmed,
     * with the entry's condition; the first match wins. Example: with defaults offset 10 and
     * length 2, an entry with offset 12, length 3 and condition "ABC" matches when bytes 12 to 14
     * read ABC. vector must be non-null, and the slice must lie inside the array or new String
     * throws IndexOutOfBoundsException.
     */
    public void setCondition(byte[] _aByte)
        throws RecordException
    {
        int _iLength = vector.size();
        String _string = "";

        for (int _iIndex = 0; _iIndex < _iLength; _iIndex++)
        {
            Structure _structure =
                (Structure) vector.elementAt(_iIndex);

            if ((iDefaultLength != 0) || (iDefaultOffset != 0))
            {
                iLength     = iDefaultLength;
                iOffset     = iDefaultOffset;
                if (_structure.getLength() != 0)
                {
                    iLength = _structure.getLength();
                }

                if (_structure.getOffset() != 0)
                {
                    iOffset = _structure.getOffset();
                }
            }
            _string = new String(_aByte, iOffset, iLength);            
            if (_string != null && _structure.getCondition().equals(_string.trim()))
            {
                iStructure = _iIndex;
                return;
            }
        }

        // No entry matched. The message carries the text of the last entry tried, or an empty
        // string when vector is empty.
        throw new RecordException(new StringBuffer().append("Condici\u00f3n no encontrada: ").append(_string).toString());
    }

    /**
     * Chooses the structure from a known condition value. Unlike the byte version it compares
     * before touching offset and length, so they change only for the matching entry. A
     * non-structure field returns unchanged.
     */
    public void setCondition(String _string)
        throws RecordException
    {
        if (!isStructure())
        {
            return;
        }

        Structure _structure;
        int _iPosition  = 0;
        int _iLength    = vector.size();

        for (int _iIndex = 0; _iIndex < _iLength; _iIndex++)
        {
            _structure = (Structure) vector.elementAt(_iIndex);

            if (_structure.getCondition().equals(_string.trim()))
            {
                if ((iDefaultLength != 0) || (iDefaultOffset != 0))
                {
                    iLength     = iDefaultLength;
                    iOffset     = iDefaultOffset;
                    if (_structure.getLength() != 0)
                    {
                        iLength = _structure.getLength();
                    }

                    if (_structure.getOffset() != 0)
                    {
                        iOffset = _structure.getOffset();
                    }
                }
                iStructure = _iIndex;
                return;
            }
        }

        throw new RecordException(new StringBuffer().append("Condicion no encontrada: ").append(_string).toString());
    }

    /**
     * Returns null for a non-structure field.
     */
    public RecordStructure getRecordStructure()
    {
        if (isStructure())
        {
            return ((Structure) vector.elementAt(iStructure)).getRecordStructure();
        }
        else
        {
            return null;
        }
    }

    /**
     * The default list is created on the first add, so getDefault returns null until then.
     */
    public void addDefault(String _string)
    {
        if (defaultVector == null)
        {
            defaultVector = new Vector();
        }

        defaultVector.addElement(_string);
    }

    public Vector getDefault()
    {
        return defaultVector;
    }

    public String toString()
    {
        return new StringBuffer().
               append("Field [").
               append("name=").
               append(nameString).
               append(" position=").
               append(iPosition).
               append(" Length=").
               append(iLength).
               append(" Offset=").
               append(iOffset) .
               append(" Strucuture=(").
               append(bStructure).
               append(", ").
               append(iStructure).
               append(", ").
               append("Count=").
               append(iCount).
               append(") ").
               append(defaultVector).
               append("]").
               toString();
    }

    public String getAssertField() {
        return assertField;
    }

    public void setAssertField(String assertField) {
        this.assertField = assertField;
    }
}
