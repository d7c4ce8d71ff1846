/*
 * Abstract base for field values read from and written to byte buffers; subclasses such as Pack
 * supply the conversions, and the default accessors return null or zero, or do nothing.
 */
package com.norvimex.fwk.util.io;

import java.io.Serializable;

public abstract class Types implements Serializable{   

	
	public abstract Object setValue(byte[] bufferPack);
  
	public abstract byte[] writeValue(Object p);

	public abstract String setStringValue(byte[] bufferPack);
   
	public abstract byte[] writeValue();
	
	public abstract boolean equals(Object p);
  
	public String getStringValue() { return null; };
  
	public void setStringValue(String pString){};
    
	public void setValue(int value){};
	
	public int getValue(){ return 0;}
    
    /**
     * Widens getValue, so a subclass that overrides only getValue also answers here.
     */
    public long getLongValue(){ return (long) getValue();}
}
