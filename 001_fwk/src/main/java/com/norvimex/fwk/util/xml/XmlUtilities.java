package com.norvimex.fwk.util.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.util.Base64;

/**
 * Static helpers to serialize, compress, parse and Base64-encode DOM documents.
 */
public final class XmlUtilities {

	/**
	 * Serializes the specifed <tt>Document</tt> object into a byte array.
	 * 
	 * @param _document the <tt>Document</tt> to be serialized.
	 * 
	 * @return a byte array containing the serialized document.
	 * 
	 * @exception IOException
	 */
	public static byte[] serializeDocumentAsByteArray(Document _document) throws java.io.IOException {
	    // Indented output with no XML declaration and CRLF line endings. serializeDocumentAsString
	    // and compressDocument use the same settings, so their text matches.
	    OutputFormat _outputFormat = new OutputFormat(_document);
	    _outputFormat.setIndenting(true);
	    _outputFormat.setOmitXMLDeclaration(true);
	    _outputFormat.setLineSeparator("\r\n");
	    ByteArrayOutputStream _outputStream = new ByteArrayOutputStream();
	    XMLSerializer _serializer = new XMLSerializer(_outputStream, _outputFormat);
	    _serializer.asDOMSerializer();
	    // Only the root element is serialized, so anything outside it, such as a doctype or
	    // top-level comments, is not written.
	    _serializer.serialize(_document.getDocumentElement());
	
	    return _outputStream.toByteArray();
	}
	
	/**
	 * Serializes the specifed <tt>Document</tt> object into a <tt>String</tt>.
	 * 
	 * @param _document the <tt>Document</tt> to be serialized.
	 * 
	 * @return a <tt>String</tt> containing the serialized document.
	 * 
	 * @exception IOException
	 */
	public static String serializeDocumentAsString(Document _document) throws java.io.IOException {
	    OutputFormat _outputFormat = new OutputFormat(_document);
	    _outputFormat.setIndenting(true);
	    _outputFormat.setOmitXMLDeclaration(true);
	    _outputFormat.setLineSeparator("\r\n");
	    StringWriter _stringWriter = new StringWriter();
	    XMLSerializer _serializer = new XMLSerializer(_stringWriter, _outputFormat);
	    _serializer.asDOMSerializer();
	    _serializer.serialize(_document.getDocumentElement());
	
	    return _stringWriter.toString();
	}
	
	/**
	 * Returns a BAse64-encoded string of the provided byte array.
	 * 
	 * @param	_aiByte			the byte array.
	 * 
	 * @return	a Base64-encoded string.
	 */
	public static String encodeBase64(byte[] _aiByte) {
	    // Inserts line breaks into long output. decodeBase64 accepts such input.
	    return Base64.getMimeEncoder().encodeToString(_aiByte);
	}
	
	/**
	 * Returns a <tt>byte</tt> array from its Base64-encoded string representation.
	 * 
	 * @param	_string				the the Base64-encoded string.
	 * 
	 * @return	a <tt>byte</tt> array.
	 * 
	 * @exception IOException
	 */
	public static byte[] decodeBase64(String _string) throws IOException {
	    // Lenient: line breaks and other characters outside the Base64 alphabet are skipped.
	    return Base64.getMimeDecoder().decode(_string);
	}

	
	/**
	 * Creates an <tt>Element</tt> object.
	 * 
	 * @param _document the <tt>Document</tt> that creates the element.
	 * @param _elementString the element string.
	 * @param _nameString the name string.
	 * @param _valueString the value string.
	 * 
	 * @return an <tt>Element</tt> object.
	 */
	public static Element createElement(Document _document, String _elementString, String _nameString, String _valueString) {
	    Element _element = _document.createElement(_elementString);
	
	    // Attribute names are fixed as "name" and "value".
	    _element.setAttribute("name", _nameString);
	    _element.setAttribute("value", _valueString);
	    
	    return _element;
	}
	
	/**
	 * Parses the specified byte array to return the resulting XML <tt>Document</tt> object.
	 * 
	 * @param	_aiByte				the byte array to be parsed.
	 * 
	 * @return	the resulting XML <tt>Document</tt> object.
	 * 
	 * @exception	ParserConfigurationException
	 * @exception	FactoryConfigurationError
	 * @exception	IOException
	 */
	public static Document parse(byte[] _aiByte) throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException {
	    ByteArrayInputStream _in = new ByteArrayInputStream(_aiByte);
	    // A new factory per call. setFeature throws ParserConfigurationException when the
	    // underlying parser does not support a feature.
	    DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
	    // do not resolve external entities or load external DTDs
	    _factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    _factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    _factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder _documentBuilder = _factory.newDocumentBuilder();
	    // Parsing from bytes lets the parser detect the encoding from the declaration or byte
	    // order mark.
	    return _documentBuilder.parse(_in);
	}
	
	
	/**
	 * Compresses the specified <tt>Document</tt> object into a byte array. 
	 * 
	 * @param	_document				the XML <tt>Document</tt> to be compressed.
	 * 
	 * @return	a byte array.
	 * 
	 * @throws	IOException
	 */
	public static byte[] compressDocument(Document _document)throws java.io.IOException {
	
	    OutputFormat _outputFormat =new OutputFormat(_document);
	    _outputFormat.setIndenting(true);
	    _outputFormat.setOmitXMLDeclaration(true);
	    _outputFormat.setLineSeparator("\r\n");
	    ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();
	    GZIPOutputStream _gZIPOutputStream = new GZIPOutputStream(_byteArrayOutputStream);
	    // The serializer writes through the GZIP stream, so the uncompressed text is never held as
	    // a whole.
	    XMLSerializer _serializer = new XMLSerializer(_gZIPOutputStream, _outputFormat);
	    _serializer.asDOMSerializer();
	    _serializer.serialize(_document.getDocumentElement());
	
	    // close() writes the GZIP trailer. The byte array is read only afterwards, so it holds a
	    // complete GZIP stream.
	    _gZIPOutputStream.flush();
	    _gZIPOutputStream.close();
	
	    return _byteArrayOutputStream.toByteArray();
	}
}
