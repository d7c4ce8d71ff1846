/*
 * Base print job whose output and lifecycle methods do nothing. Subclasses override them, and
 * printHeader sends headers through the overridable print(Record).
 */
package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.file.Record;
import com.norvimex.fwk.util.file4690.file.RecordException;

public class PrintJob
{
    ReportResource reportResource = null;

    /**
     * Protected, so only subclasses and classes in this package can create instances.
     */
    protected PrintJob()
    {
    }

    public void print(Record _record) throws RecordException
    {
    }

    public void print(String _string)
    {
    }

    public void close()
    {
    }

    public void printHeader(Record _record) throws RecordException
    {
        print(_record);
    }

    public void startPrint()
    {
    }

    public void endPrint()
    {
    }

    public void setReportResource(ReportResource _reportResource)
    {
        reportResource = _reportResource;
    }
}
