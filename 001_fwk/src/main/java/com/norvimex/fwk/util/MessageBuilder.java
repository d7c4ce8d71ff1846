/*
 * Builds an XML document as text by appending tags to one shared StringBuffer. Each builder method
 * returns this, so calls chain, and the document order is the call order. The constructor writes
 * the XML declaration first. Callers must pair every begin call with its end call themselves,
 * since nothing tracks open elements. Text and attribute values are appended exactly as given.
 */
package com.norvimex.fwk.util;

import java.nio.charset.Charset;

public class MessageBuilder 
{
	static final String BODY = "body";
	static final String MESSAGES = "messages";
	static final String MESSAGE = "message";
	static final String FIELD = "field";
	static final String RECORD = "record";
	static final String TYPE = "TYPE";

	/**
	 * Every method appends to the end of this buffer, and toString and toArrayByte read all of it.
	 */
	protected StringBuffer stringBuffer = new StringBuffer();
	protected String crlf = "\r\n";
	
	public static void main ( String[] param )
	{
		MessageBuilder _createMessage = new MessageBuilder();
		// Sample run: the declaration, then messages holding an empty header, and a body holding
		// one message, one record with TYPE="01" and one field TERMINAL="0013".
		_createMessage
			.beginMessages()
			  .createHeader( "" )
			  .beginBody()
			    .beginMessage()
				  .createRecord( "01" )
				    .createField( "TERMINAL", "0013")
				  .endRecord()
				.endMessage()
			.endBody()
		  .endMessages();
		
		 System.out.println( _createMessage.stringBuffer );
		
	}
	
	public MessageBuilder()
	{
		// The declaration names ISO-8859-1, which is the charset toArrayByte encodes with.
		stringBuffer.append( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" ).append( crlf );		  
	}			
			
	public MessageBuilder beginElement( String _element )
	{
		stringBuffer.append("<").append(_element).append( ">" ).append( crlf );		
		return this;
	}				
	
	public MessageBuilder endElement( String _element )
	{		
		stringBuffer.append("</").append(_element).append( ">" ).append( crlf );
		return this;	
	}
	
	public MessageBuilder createHeader( String _communicationStirng )
	{
		// Self-closing header whose attributes are all empty except from, which takes the
		// argument.
		stringBuffer.append( "<header expireAt=\"\" from=\"" ).append( _communicationStirng ).append( "\" sentAt=\"\" to=\"\" uniqueId=\"\" version=\"\"/>" ).append( crlf );
		return this;
	}
	
	public MessageBuilder addText( String _textString )
	{
		stringBuffer.append( _textString );
		return this;
	}
	
	public MessageBuilder addElement( String _element, String _textString )
	{
		// For example, addElement("a", "x") appends "<a>\r\nx</a>\r\n", with no line break after
		// the text.
		return beginElement( _element )
			 	.addText( _textString )
			 .endElement( _element );		 
	}
	
	public MessageBuilder beginBody()
	{
		return beginElement( MessageBuilder.BODY );
	}

	public MessageBuilder endBody()
	{
		return endElement( MessageBuilder.BODY );
	}

	public MessageBuilder beginMessage()
	{
		return beginElement( MessageBuilder.MESSAGE );
	}
			
	public MessageBuilder endMessage()
	{
		return endElement( MessageBuilder.MESSAGE );
	}
	
	public MessageBuilder beginMessages()
	{
		return beginElement( MessageBuilder.MESSAGES );
	}
	
	public MessageBuilder endMessages()
	{
		return endElement( MessageBuilder.MESSAGES );
	}
	
	public MessageBuilder addAttribute( String _name, String _value )
	{
		// No space is written before the name. begin supplies the space for the first attribute,
		// so any later attribute is passed with a leading space, as in " assert" and " index".
		stringBuffer.append( _name ).append( "=\"" ).append( _value ).append( '"' );
		return this;
	}
			
	public MessageBuilder begin( String _name )
	{
		// Leaves the tag open with a trailing space. It must be followed by attributes and then
		// close() or endEmpty().
		stringBuffer.append( "<" ).append( _name ).append( ' ' );
		return this;
	}

	public MessageBuilder close()
	{
		stringBuffer.append( ">" ).append( crlf );
		return this;
	}
	
	public MessageBuilder endEmpty()
	{
		stringBuffer.append( "/>" ).append( crlf );
		return this;
	}		

	public MessageBuilder createField( String _key, String _value )
	{
		return begin( FIELD ).addAttribute( _key, _value ).endEmpty();
	}	
	
	public MessageBuilder createFieldAssert( String _key, String _value, String assertValue )
	{
		// For example, ("K", "1", "y") gives <field K="1" assert="y"/>.
		return begin( FIELD ).addAttribute( _key, _value ).addAttribute(" assert", assertValue).endEmpty();
	}
	
	public MessageBuilder createRecord( String _value )
	{
		// The record tag stays open for nested fields until endRecord is called.
		return begin(RECORD).addAttribute( TYPE, _value ).close();
	}	
	
	public MessageBuilder createRecord( String _value, String index)
	{
		return begin(RECORD).addAttribute( TYPE, _value ).addAttribute(" index", index).close();
	}		
	
	public MessageBuilder endRecord()
	{
		return endElement( RECORD );		
	}	
	
	
	public String toString()
	{
		return stringBuffer.toString();
	}
	
	public byte[] toArrayByte()
	{
		
		// Characters that ISO-8859-1 cannot map are replaced by the charset's replacement byte.
		return stringBuffer.toString().getBytes( Charset.forName( "ISO-8859-1" ) );		
	}
}
