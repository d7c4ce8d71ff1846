package com.norvimex.fwk.util.file4690.xml;

import org.w3c.dom.Document;

/**
 * Common interface for the DOM parsers used to read XML documents.
 */
public interface DOMParserWrapper {

    /**
     * Parse XML Document from URI.
     *
     * @param _uriString
     *
     * @return document
     *
     * @exception Exception thrown if error encountered
     */
    public Document parse(String _uriString) throws Exception;

}
