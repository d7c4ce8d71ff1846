/*
 * Wraps one Xerces DOM parser, registers itself as that parser's error handler, and turns off
 * external entity and external DTD loading before any parse. Both parse methods run the shared
 * parser and return its document. Errors and warnings are only printed to standard error, so
 * parsing goes on past them. Fatal errors are rethrown and end the parse with an exception.
 */
package com.norvimex.fwk.util.file4690.xml;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Non-Validating XML DOM Parser
 */
public class NonValidatingDOMParser implements DOMParserWrapper, org.xml.sax.ErrorHandler {


    /**
     * One parser per wrapper; every parse call reuses it, and getDocument returns the result of
     * the latest parse.
     */
    org.apache.xerces.parsers.DOMParser domParser = new org.apache.xerces.parsers.DOMParser();

    public NonValidatingDOMParser() {
      // Registered in the constructor so the callbacks below receive every problem from the first
      // parse on.
      domParser.setErrorHandler(this);
      // do not resolve external entities or load external DTDs
      try {
        domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (SAXException _saxException) {
        System.err.println("[Warning] " + _saxException.getMessage());
      }
    }

    /**
     * Recoverable errors are printed but not thrown, so the parse continues.
     */
    public void error(SAXParseException _saxParseException) {
        System.err.println("[Error] "+
                           getLocationString(_saxParseException)+": "+
                           _saxParseException.getMessage());
    }

    public void fatalError(SAXParseException _saxParseException) throws SAXException {
        System.err.println("[Fatal Error] "+
                           getLocationString(_saxParseException)+": "+
                           _saxParseException.getMessage());
        // Rethrowing the original exception keeps its location details and makes domParser.parse
        // fail, so the exception reaches the caller of parse.
        throw _saxParseException;
    }

    private String getLocationString(SAXParseException _saxParseException) {
        StringBuffer str = new StringBuffer();

        String systemId = _saxParseException.getSystemId();
        if (systemId != null) {
            int index = systemId.lastIndexOf('/');
            if (index != -1)
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append(_saxParseException.getLineNumber());
        str.append(':');
        str.append(_saxParseException.getColumnNumber());

        return str.toString();

    } // getLocationString(SAXParseException):String

    /**
     * Parse XML Document into DOM.
     *
     * @param _uriString
     *            URI path to use
     *
     * @return Document
     *
     * @throws Exception
     */
    public Document parse(String _uriString) throws Exception {

        domParser.parse(_uriString);
        return domParser.getDocument();

    }

    public Document parse(InputSource source) throws Exception {

        domParser.parse(source);
        return domParser.getDocument();

    }

    public void warning(SAXParseException _saxParseException){
        System.err.println("[Warning] "+
                          getLocationString(_saxParseException)+": "+
                          _saxParseException.getMessage());
    }

} // NonValidatingDOMParser
