/*
 * Sends report output as plain text lines to the target named by the report's PRINTER property,
 * falling back to a fixed default. The constructor opens the stream, each print call writes one
 * line, and close releases the stream, so close must come last.
 */
package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.file.Record;
import com.norvimex.fwk.util.file4690.file.RecordException;
import com.norvimex.fwk.util.file4690.file.RecordStructure;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class PlainTextPrintJob extends PrintJob
{
    PrintStream outputStream = null;
    RecordStructure recordStructure = null;


    public PlainTextPrintJob(ReportResource _reportResource) throws IOException
    {
        // This must run first because the next lines read the inherited reportResource field.
        setReportResource( _reportResource);
        String _printerString = reportResource.getProperty("PRINTER", "//printserver.example/PRINTER01");
        // The target is opened at construction, so an unreachable target fails the constructor
        // with IOException.
        outputStream = new PrintStream( new FileOutputStream(_printerString));
        recordStructure = reportResource.getRecordStructure();
    }


    public void print(Record _record) throws RecordException
    {
        int _iRecordLength = recordStructure.getLength();

        // Writes the record's toString() as one line, so the printed layout is whatever
        // Record.toString produces.
        outputStream.println(_record.toString());
    }


    public void print(String _string)
    {
        outputStream.println(_string);
    }


    public void close()
    {
        outputStream.close();
    }


    /**
     * Standalone check that writes five fixed test lines to the default printer path and prints
     * the stack trace of any failure.
     */
    public static void main(String[] _aArgumentString)
    {
        try
        {
            PrintStream outputStream = new PrintStream( new FileOutputStream("//printserver.example/PRINTER01"));

            outputStream.println("Esto es una prueba");
            outputStream.println("Esto es una prueba");
            outputStream.println("Esto es una prueba");
            outputStream.println("Esto es una prueba");
            outputStream.println("Esto es una prueba");
            outputStream.close();
        }
        catch (Exception _exception)
        {
            _exception.printStackTrace();
        }
    }
}
