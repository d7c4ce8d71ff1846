package com.norvimex.fwk.util.io;

/**
 * DataBase Data Type: (*D = digit decimal)
 * 	- CHAR(n)  			: Fixed String
 *  - VARCHAR (n)		: String
 * 	- PACK (n)			: DDDD.DD data in packed format --> use Pack Class
 * 	- INTEGER (n)		: Signed Integer - (occupies 4 bytes)
 *  - LONGINT (n)		: Long Signed Integer
 * 
 */
public class Pack extends Types{
    /**
	 * serial version UID variable
	 */
	private static final long serialVersionUID = 6987811085391653322L;
	// Integer value of Pack
    protected int iValue = 0;
    protected static final int SIZE = 4;
    
    //String representation of Pack
    protected String valueString = "";
    
    public Pack() {}

    public Pack(int pValue) {
        iValue = pValue;
        valueString = String.valueOf(pValue);
    }
    
    public Pack(String pValue) {
        valueString = pValue;
    }

    
    /**
     * Equal only when the string forms match exactly; the int value is not compared, so "012" and
     * "12" differ.
     */
    public boolean equals(Object pObject) {
    	if (!(pObject instanceof Pack))
    		return false;
    	Pack packObject = (Pack) pObject;
		if ( this.getStringValue().equals(packObject.getStringValue()))
			return true;
		
		return false;
	}

    public int hashCode() {
        return valueString == null ? 0 : valueString.hashCode();
    }
    
   
    public int getValue() {
        // A value of 0 means not yet parsed, so a stored zero is parsed again on every call.
        if (iValue == 0) {
            if (valueString == null || valueString.length() == 0) 
                return 0;
            
            byte[] aistraux = valueString.getBytes();
            // Leading zeros go first because Integer.decode reads a leading 0 as octal ("012"
            // would give 10); the trimmed text also replaces the stored string.
            valueString = trimZero(aistraux);
            iValue = Integer.decode(valueString).intValue();
        };
        return iValue;
    }

    
    public void setValue(int pValue) {
        valueString = Integer.toString(pValue);
        iValue = pValue;
    }

    public String getStringValue() {
        return valueString;
    }

   
    public String setStringValue(byte[] buffer) {
        if (buffer == null)
            return null;
        
        // Clears the cached int so the next getValue parses the new string.
        iValue = 0;
        valueString = new String(convert(buffer));       
        return valueString;
    }


    public Object setValue(byte[] buffer) {
        if (buffer == null)
            return null;
        // Stores the trimmed digits here and returns a new Pack holding the same string.
        iValue = 0;
        valueString = trimZero(convert(buffer));
        return new Pack(valueString);
    }

    
   /**
    * Packs two ASCII digits per byte using only the low nibble of each char. "1234" gives 0x12
    * 0x34; odd lengths get a 0xF filler nibble, so "123" gives 0xF1 0x23 and "-12" gives 0xFD
    * 0x12.
    */
   public byte[] writeValue() {
       
        byte[] aux = valueString.getBytes();
        byte[] bufferPack = null;
        int packBufferLength = aux.length / 2;
        if (aux.length % 2 != 0) {
            packBufferLength++;
            bufferPack = new byte[packBufferLength];
            // Byte i takes chars 2i-1 and 2i; index 0 is filled below.
            for (int i = packBufferLength - 1; i >= 1; i--) {
                bufferPack[i] =
                    (byte) (
                        (aux[i * 2 - 1] & 0xf) << 4 | (aux[i * 2] & 0xf));
            } 

            // First byte: high nibble 0xF, low nibble the first digit
            bufferPack[0] = (byte) (0xf0 | (aux[0] & 0xf));
        } else {
            bufferPack = new byte[packBufferLength];
            for (int i = packBufferLength - 1; i >= 0; i--) {
                bufferPack[i] =
                    (byte) ((aux[i * 2] & 0xf) << 4 | (aux[i * 2 + 1] & 0xf));
            }

        } 
        return bufferPack;
    }
 
   public byte[] writeValue(Object p){
   	Pack px = (Pack) p;
   	return px.writeValue();
   }
/*
 * 	Converts a packed byte array to ASCII digits, one digit per nibble.
 * 	A leading 0xF nibble becomes '0' (and is dropped when a 0xD sign
 * 	follows); a 0xD nibble becomes '-'.
 */
  protected byte[] convert(byte[] buffer) {
        // Each byte gives two chars, 0x30 plus the nibble: digits become '0'..'9', 0xF becomes '?'
        // and 0xD becomes '=', which the checks below rewrite.
        int length = buffer.length;
        byte[] bufferTemp = new byte[length * 2];

        int ioffset = 0;
        for (int i = length - 1; i >= 0; i--) {
            ioffset = 2 * i;
            bufferTemp[ioffset + 1] = (byte) (0x30 | (buffer[i] & 0xf));
            bufferTemp[ioffset] = (byte) (0x30 | ((buffer[i] >> 4) & 0xf));
        } 
        // Returns before index 0 and 1 are read; any non-empty result has at least two chars.
        if (bufferTemp.length == 0) return bufferTemp; // Empty Buffer
        
        if (bufferTemp[0] == 0x3f) {
            bufferTemp[0] = 0x30;
            if (bufferTemp[1] == 0x3d) {
                bufferTemp[1] = 0x2d;
                // Drops the filler so 0xFD 0x12 ("?=12") reads "-12".
                byte[] bufferDefault = new byte[bufferTemp.length - 1]; // remove first digit
                System.arraycopy(
                    bufferTemp,
                    1,
                    bufferDefault,
                    0,
                    bufferDefault.length);
                bufferTemp = bufferDefault;
            }
        } else if (bufferTemp[0] == 0x3d) {
            // A leading sign nibble becomes '-' in place, keeping the length.
            bufferTemp[0] = 0x2d;
        }
        return bufferTemp;
    }

/**
 * Strips leading '0' after an optional '-', always keeping the last char: "000" gives "0", "-012"
 * gives "-12". Expects a non-empty array.
 */
protected String trimZero(byte[] bufferPack) {
        int offset = 0;
        int length = bufferPack.length;
        if (bufferPack[0] == 0x2d) // Means an negative value
            offset = 1;
        // search for zeros at the beginning
        while (offset < length - 1) {
            if (bufferPack[offset] == 0x30) {
                offset++;
            } else
                break;
        }
        // Keep the sign for negative numbers
        if (bufferPack[0] == 0x2d) {
            return "-"
                + new String(bufferPack, offset, bufferPack.length - offset);
        } else
            return new String(bufferPack, offset, bufferPack.length - offset);
    }

    public String toString() {
        return "valueString: " + this.valueString + " ivalue: " + this.iValue;
    }

    public static void main(String[] args) {
        System.out.println("Iniciando");
        byte[] aux = new byte[2];
        aux[0] = (byte) 253;
        aux[1] = (byte) 33;
        Pack p = new Pack();
        // Bytes 0xFD 0x21 decode to "-21"; prints the returned Pack with ivalue 0.
        System.out.println(p.setValue(aux));
    }
    
    public void setStringValue(String pString){
    	iValue = 0;
    	valueString=pString;
    }
}
