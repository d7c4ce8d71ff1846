/*
 * Handles SAX parse problems by printing the line, system id and message of each one to standard
 * output and then throwing a new SAXException. All three callbacks throw, so a warning stops
 * parsing just as an error or fatal error does.
 */
package com.norvimex.fwk.util.file4690.xml;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ErrorHandler implements org.xml.sax.ErrorHandler
{

    public void error(SAXParseException exception) throws SAXException
    {
        System.out.println("**Parsing Error**\n" +
                          " Line: " + exception.getLineNumber() + "\n" +
                          " URI: " + exception.getSystemId() + "\n" +
                          " Message: " + exception.getMessage());
        // The new exception carries only a fixed message, so the line and URI survive only in the
        // printed text.
        throw new SAXException("Error encountered");
    } // error(SAXParseException)

    public void fatalError(SAXParseException _saxParseException) throws SAXException
    {
        System.out.println("**Parsing Fatal Error**\n" +
                          " Line: " + _saxParseException.getLineNumber() + "\n" +
                          " URI: " + _saxParseException.getSystemId() + "\n" +
                          " Message: " + _saxParseException.getMessage());
        throw new SAXException("Fatal Error encountered");
    } // fatalError(SAXParseException)

    public void warning(SAXParseException _saxParseException) throws SAXException
    {
        System.out.println("**Parsing Warning**\n" +
                          " Line: " + _saxParseException.getLineNumber() + "\n" +
                          " URI: " + _saxParseException.getSystemId() + "\n" +
                          " Message: " + _saxParseException.getMessage());
        // Throwing here turns even a warning into a failed parse.
        throw new SAXException("Warning encountered");
    } // warning(SAXParseException)

}
