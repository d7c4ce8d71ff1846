/*
 * Record whose fields are separated by the structure's delimiter byte and addressed by 1-based
 * position instead of offset. Reading moves a cursor forward through aByte and caches each field's
 * offset and length, so positions already passed are served again without rescanning. Writing
 * appends each value plus a delimiter in call order, and setCRLF ends the line. setStructure must
 * run before getArrayByte, because it allocates the caches.
 */
package com.norvimex.fwk.util.file4690.file;

public class DelimitedRecord
    extends Record
{
    protected int       iPosition;
    protected int       iPositionByte;
    protected int []    aiOffset;
    protected int []    aiLength;

    public DelimitedRecord(int _iSize)
    {
        super(_iSize);
        iPosition       = 1;
        iPositionByte   = 0;
        aiOffset        = null;
        aiLength        = null;
    }

    /**
     * The caches hold positions up to 99; slot 0 is never written, since the cursor starts at 1.
     */
    public void setStructure(RecordStructure _recordStructure)
    {
        super.setStructure(_recordStructure);

        aiOffset        = new int[100];
        aiLength        = new int[100];
    }

    public byte[] getArrayByte(Field _field) throws RecordException
    {
        byte iByte = (byte) recordStructure.getDelimiter();

        int _iLength = 0;

        // A position the cursor has already passed is copied out of the cache.
        if (iPosition > _field.getPosition() )
        {
            int _fieldPosition = _field.getPosition();

            byte _aByte []  = new byte[aiLength[_fieldPosition]];
            System.arraycopy(aByte, aiOffset[_fieldPosition], _aByte, 0,
                         aiLength[_fieldPosition]);

            return _aByte;
        }

        // Walks over the fields before the requested one, records each one's start and length, and
        // steps past its delimiter.
        while (iPosition < _field.getPosition())
        {
            while ((aByte[iPositionByte+_iLength] != iByte) && (aByte.length > (iPositionByte +_iLength)))
            {
                _iLength++;
            }

            aiOffset [iPosition]    = iPositionByte;
            aiLength [iPosition]    = _iLength;

            iPositionByte += _iLength+1;
            iPosition++;
            _iLength = 0;
        }

        _iLength = 0;
        
        // Running off the end of the array ends the scan through the caught exception, so the last
        // field needs no closing delimiter. For "AB|CD" with '|', position 2 gives offset 3 and
        // length 2.
        try
        {
            while ((aByte[iPositionByte+_iLength] != iByte) && (aByte.length > (iPositionByte +_iLength)))
            {
                _iLength++;
            }
        }
        catch (ArrayIndexOutOfBoundsException _arrayIndexOutOfBoundsException)
        {            
            if (aByte.length < iPositionByte + _iLength)
            {
                _iLength--;
            }
        }

        // An empty field returns null and records its zero length without advancing the cursor.
        if (_iLength > 0)
        {
            byte _aByte [] = null;

            try
            {
                _aByte  = new byte[_iLength];
                System.arraycopy(aByte, iPositionByte, _aByte, 0, _iLength);
                aiOffset [iPosition]    = iPositionByte;
                aiLength [iPosition]    = _iLength;
                iPositionByte += _iLength+1;
                iPosition++;
            }
            catch (ArrayIndexOutOfBoundsException _arrayIndexOutOfBoundsException)
            {                
                _arrayIndexOutOfBoundsException.printStackTrace();
                return null;
            }

            return _aByte;
        }

        aiOffset [iPosition]    = iPositionByte;
        aiLength [iPosition]    = _iLength;

        return null;
    }

    /**
     * Appends the value and one delimiter byte. The field argument is never read, so fields land
     * in the order of the calls. On the first call (cursor at 1) the old bytes are not copied and
     * the value is written from index 0.
     */
    public void setArrayByte(Field _field, byte[] _aByte)
        throws RecordException
    {
        int _iOffset    = iPositionByte;
        int _iOldLength = aByte.length;
        int _iLength    = _iOldLength + _aByte.length + 1;

        if(iPosition == 1)
        {
            aByte           = new byte[_iLength];
            System.arraycopy(_aByte, 0, aByte, 0, _iLength-1);
            aByte[_iLength-1] = (byte) recordStructure.getDelimiter();
            iPosition++;

            return;
        }

        byte _aiNewByte []  = new byte[_iLength];

        System.arraycopy (aByte, 0, _aiNewByte, 0, _iOldLength);
        System.arraycopy (_aByte, 0, _aiNewByte, _iOldLength, _aByte.length);

        aByte                   = _aiNewByte;
        aByte[_iLength-1]   = (byte) recordStructure.getDelimiter();
        iPosition++;
    }

    /**
     * Grows the array by two and puts CR and LF at the end, after the last delimiter.
     */
    public void setCRLF()
    {        
        int _iLength    = aByte.length + 2;
        byte _aiNewByte []  = new byte[_iLength];            
        System.arraycopy(aByte, 0, _aiNewByte, 0, aByte.length);
        aByte = _aiNewByte;
        aByte[_iLength-2] = (byte)'\r';
        aByte[_iLength-1] = (byte)'\n';
    }
}
