/*
 * Renders records as an HTML table on a PrintWriter passed in by the caller. startPrint opens the
 * table, printHeader and print each emit one row per record, with one cell per field of the
 * report's RecordStructure, and endPrint closes it. Attributes for the table, header cells and
 * rows come from report resource properties, and cell text is escaped. close does nothing, so the
 * writer remains the caller's to close.
 */
package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.file.Record;
import com.norvimex.fwk.util.file4690.file.RecordException;
import com.norvimex.fwk.util.file4690.file.RecordStructure;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class represents a HTML report
 *
 */
public class HTMLPrintJob extends PrintJob
{
	PrintWriter printWriter = null;
	RecordStructure recordStructure = null;
	
	public HTMLPrintJob( ReportResource _reportResource, java.io.PrintWriter _printWriter ) throws IOException
	{
		setReportResource( _reportResource );
		// The field count for every row comes from this structure, fetched once at construction.
		recordStructure = reportResource.getRecordStructure();
		printWriter =_printWriter;
	}
	
	public void startPrint()
	{
		printWriter.print( "<table " +
			reportResource.getProperty( "TABLE", "width=\"100%\" border=\"2\" bordercolorlight=\"#9900FF\" bordercolordark=\"#660066\" bgcolor=\"#CCCCCC\" ") + ">" );
	}
	
	public void endPrint()
	{
		printWriter.print( "</table>" );
	}
	
	public void printHeader( Record _record ) throws RecordException
	{
		// Record fields past the structure's length are not printed.
		int _iLength = recordStructure.getLength();
		printWriter.print( "<tr>" );
		for( int _iIndex = 0; _iIndex < _iLength; _iIndex ++ )
			printWriter.print( "<th " + reportResource.getProperty( "HEADER", "" ) + ">" + encode( _record.getString( _iIndex ) ) + "</th>" );
		printWriter.print( "</tr>" );
	}
	
	public void print( Record _record ) throws RecordException
	{
		int _iLength = recordStructure.getLength();
		// The ROW property is inserted raw as attribute text, and only cell contents are escaped.
		printWriter.print( "<tr " + reportResource.getProperty( "ROW", "" ) + ">" );
		for( int _iIndex = 0; _iIndex < _iLength; _iIndex ++ )
			printWriter.print( "<td>" + encode( _record.getString( _iIndex ) ) + "</td>" );
		printWriter.print( "</tr>" );
	}
	
	public void print( String _string )
	{
		// Unlike the record rows, this text is written unescaped and followed by a line break.
		printWriter.println( _string );
	}
	
	/**
	 * Escapes the five HTML-special characters; for example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. Null passes through and prints as "null".
	 */
	private static String encode( String _string )
	{
		if( _string == null )
			return null;
		StringBuffer _buffer = new StringBuffer( _string.length() );
		for( int _iIndex = 0; _iIndex < _string.length(); _iIndex ++ )
		{
			char _char = _string.charAt( _iIndex );
			switch( _char )
			{
				case '&': _buffer.append( "&amp;" ); break;
				case '<': _buffer.append( "&lt;" ); break;
				case '>': _buffer.append( "&gt;" ); break;
				case '"': _buffer.append( "&quot;" ); break;
				case '\'': _buffer.append( "&#39;" ); break;
				default: _buffer.append( _char );
			}
		}
		return _buffer.toString();
	}
	
	public void close()
	{	
	}
	
	/**
	 * Writes five fixed test lines straight to a print destination, with no use of the HTML table
	 * methods.
	 */
	public static void main ( String[] _aArgumentString )
	{
		try
		{
			PrintStream outputStream = new PrintStream( new FileOutputStream( "//printhost.example/IBM17" ) );
			outputStream.println( "Esto es una prueba" );
			outputStream.println( "Esto es una prueba" );
			outputStream.println( "Esto es una prueba" );
			outputStream.println( "Esto es una prueba" );
			outputStream.println( "Esto es una prueba" );
			outputStream.close();
		}
		catch( Exception _exception )
		{
			_exception.printStackTrace();
		}
	}
}
