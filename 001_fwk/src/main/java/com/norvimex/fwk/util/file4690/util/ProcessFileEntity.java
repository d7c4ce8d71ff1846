/*
 * Holds a file name and an integer status. Equality depends only on the file name, so two entries
 * that differ only in status are equal.
 */
package com.norvimex.fwk.util.file4690.util;

public class ProcessFileEntity
{
    String fileNameString = "";
    int iStatus = 0;

    public void setFileName(String _fileNameString)
    {
        fileNameString = _fileNameString;
    }

    public void setStatus(int _iStatus)
    {
        iStatus = _iStatus;
    }

    public String getFileName()
    {
        return fileNameString;
    }

    public int getStatus()
    {
        return iStatus;
    }

    /**
     * An argument of another type raises ClassCastException and gives false, while null casts and
     * is rejected by the null check. Two null names are equal and one null name is unequal.
     * Otherwise String.equals decides, so "a.dat" with status 1 equals "a.dat" with status 3.
     */
    public boolean equals(Object _object)
    {
        try
        {
            ProcessFileEntity _processFileEntity = (ProcessFileEntity) _object;

            if (_processFileEntity == null)
            {
                return false;
            }

            if (_processFileEntity.getFileName() == null && getFileName() == null)
            {
                return true;
            }
            else if ((_processFileEntity.getFileName() == null && getFileName() != null) || (_processFileEntity.getFileName() != null && getFileName() == null))
            {
                return false;
            }
            else
            {
                return _processFileEntity.getFileName().equals(getFileName());
            }
        }
        catch (ClassCastException _classCastException)
        {
            return false;
        }
    }
}
