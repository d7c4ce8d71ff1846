package com.norvimex.fwk.util.file4690.file;

/**
    This class holds a record structure with its condition, offset and lengths.

 *
 */
public class Structure {

    /**Store the Structure por Record.*/
    protected RecordStructure recordStructure = null;

    /**Store the condition on the Structure Record.*/
    protected String conditionString = "";

    /**Length of the  Structure.*/
    protected int iLength = 0;

    /**Position in the file of this Structure.*/
    protected int iOffset = 0;

    /**Record Length on this structure.*/
    protected int iRecordLength = 0;

    /**
     * This is the construct file class.
     *
     */
    public Structure(String _conditionString, RecordStructure _recordStructure) {
        // Keeps the given RecordStructure itself. Length, offset and record length stay 0 until
        // their setters are called.
        super();

        this.recordStructure = _recordStructure;
        this.conditionString = _conditionString;
    }

    /**
     * Return the condition of this Structure.
     */
    public String getCondition() {

        return conditionString;
    }

    public RecordStructure getRecordStructure() {

        return recordStructure;
    }

    public int getLength() {
        return iLength;
    }

    public void setLength(int _iLength) {
        this.iLength = _iLength;
    }

    public int getRecordLength() {
        return iRecordLength;
    }

    public void setRecordLength(int _iRecordLength) {
        // Also sets the record size on the held RecordStructure, so every user of that structure
        // sees the new size.
        this.recordStructure.setRecordSize(_iRecordLength);
        this.iRecordLength = _iRecordLength;
    }

    public int getOffset() {
        return iOffset;
    }

    public void setOffset(int _iOffset) {
        this.iOffset = _iOffset;
    }
}
