/*
 * Strips one pair of matching single or double quotes from a String before beanutils assigns it.
 * Other strings are returned unchanged, and input that is not a String throws ConversionException.
 */
package com.norvimex.fwk.config.converter;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

public class StringConverter implements Converter {

	public Object convert(Class arg0, Object value) 
	{
		if (value instanceof String)
		{	
			String stringValue=(String)value;
			
			// The length check returns a lone quote character unchanged instead of cutting it.
			if (stringValue.startsWith("'") && stringValue.endsWith("'") &&
				stringValue.length()>1)
			{	
				String unquoted=stringValue.substring(1,stringValue.length()-1);
				return unquoted;
			}
			else if (stringValue.startsWith("\"") && stringValue.endsWith("\"") &&
				stringValue.length()>1)
			{	
				String unquoted=stringValue.substring(1,stringValue.length()-1);
				return unquoted;
			}
			
			else return stringValue;
		}
		else throw new ConversionException("Not convertable");
	}
}
