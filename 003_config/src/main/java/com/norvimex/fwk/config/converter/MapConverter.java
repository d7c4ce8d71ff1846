/*
 * Turns a configuration string into a beanutils value: text in curly braces becomes a HashMap
 * built from comma-separated key=value entries, and any other string becomes a single value. Each
 * value becomes an Integer when it parses as one. Otherwise it becomes a String with surrounding
 * single quotes removed, a Boolean for true or false in any letter case, or the raw String.
 */
package com.norvimex.fwk.config.converter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.Converter;

public class MapConverter implements Converter {

	public Object convert(Class arg0, Object value) 
	{
		if (value instanceof String)
		{
			String stringValue=(String)value;
			if (!stringValue.startsWith("{") | !stringValue.endsWith("}"))
				return castValue(stringValue);
			
			String values=stringValue.substring(1,stringValue.length()-1);
			return getValuesList(values);
		}	
		
		return null;
		
	}
	
	private Map getValuesList(String values)
	{
		Map valuesMap=null;
		if (values.trim().length()>0)
		{
			valuesMap=new HashMap();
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
				setKeyAndValue(valuesMap,value);
				posIni=posFin+1;
			}
		}	
		return valuesMap;
	}	
	
	/**
	 * Only the first = splits the entry, and neither side is trimmed, so "a = 1" stores key "a "
	 * with the String " 1". Entries without = are dropped, and a repeated key keeps its last
	 * value.
	 */
	private void setKeyAndValue(Map valuesMap, String completeValue)
	{
		int pos=completeValue.indexOf("=");
		if (pos>=0)
		{
			String key=completeValue.substring(0,pos);
			String value=completeValue.substring(pos+1,completeValue.length());
			valuesMap.put(key,castValue(value));
		}
	}	

	private Object castValue(String value)
	{
		if (value==null)
			return null;
		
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
			{	
				String lowerCaseValue=value.toLowerCase();
				
				if (lowerCaseValue.equals("true") || lowerCaseValue.equals("false"))
					return Boolean.valueOf(lowerCaseValue);
				else
					return value;
			}	
		}
	}	

}
