/*
 * Turns a configuration string into a beanutils value: text wrapped in square brackets becomes a
 * List of its comma-separated items, and any other string becomes a single item. Each item becomes
 * an Integer when it parses as one, and otherwise a String with one pair of surrounding single
 * quotes removed.
 */
package com.norvimex.fwk.config.converter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.Converter;

public class ListConverter implements Converter {

	public Object convert(Class arg0, Object value) 
	{
		if (value instanceof String)
		{
			String stringValue=(String)value;
			if (!stringValue.startsWith("[") | !stringValue.endsWith("]"))
				return castValue(stringValue);
			
			String values=stringValue.substring(1,stringValue.length()-1);
			return getValuesList(values);
		}	
		
		return null;
		
	}
	
	private List getValuesList(String values)
	{
		List valuesList=null;
		// A blank body such as "[]" yields null, not an empty list. The body "1, 'a', b" splits at
		// its commas into Integer 1, then "a", then "b".
		if (values.trim().length()>0)
		{
			valuesList=new ArrayList();
			int posFin=0;
			int posIni=0;
			
			while(posFin>=0)
			{
				posFin=values.indexOf(",",posIni+1);
				String value="";
				if (posFin==-1)
					value=values.substring(posIni,values.length());
				else 	
					value=values.substring(posIni,posFin);
				value=value.trim();
				valuesList.add( castValue(value) );
				posIni=posFin+1;
			}
		}	
		return valuesList;
	}	

	private Object castValue(String value)
	{
		try
		{
			Integer integer=new Integer(value);
			return integer;
		}
		catch(Exception e)
		{
			if (value.startsWith("'") && value.endsWith("'"))
				return value.substring(1,value.length()-1);
			else
				return value;
		}
	}	

}
