/*
 * Wraps a header byte array accessed by fixed offsets: qdm, cause, diagnostic and packet type at
 * bytes 0 to 3, a big-endian length at 4 and 5, result at 6, and a big-endian logic channel at 7
 * and 8. The default header is 16 zero bytes. A supplied array is used as given, and any accessor
 * reaching past its end throws ArrayIndexOutOfBoundsException.
 */
package com.norvimex.fwk.communication.impl.x25;

public class X25DataPacketHeader {

    byte[] header;

	public X25DataPacketHeader() {
		super();

        header = new byte[16];
	}

	public X25DataPacketHeader(byte[] _header) {
		super();

        header = _header;
	}

    /**
     * Single-byte getters return the signed byte widened to int, so a stored 0x80 reads back as
     * -128.
     */
    public int getQdm() {
        return header[0];
    }

    public void setQdm(byte _qdm) {
        header[0] = _qdm;
    }

    public int getCause() {
        return header[1];
    }

    public void setCause(byte _cause) {
        header[1] = _cause;
    }

    public int getDiagnostic() {
        return header[2];
    }

    public void setDiagnostic(byte _diagnostic) {
        header[2] = _diagnostic;
    }

    public int getPacketType() {
        return header[3];
    }

    public String getDescriptionPacketType() {
        String callTypeString = null;

        // The switch compares the signed byte, so each case constant is cast to byte; (byte)0x80
        // matches -128. Any code not listed yields an empty string rather than null.
        switch (header[3]) {
            case (byte)0x80: callTypeString = "Response Flag"; break;
            case (byte)0x02: callTypeString = "Clear Rqst";   break;
            case (byte)0x04: callTypeString = "Reset"; break;
            case (byte)0x08: callTypeString = "Restart Rqst"; break;
            case (byte)0x10: callTypeString = "Interrup"; break;
            case (byte)0x20: callTypeString = "Registr Rqst"; break;
            case (byte)0x30: callTypeString = "Call Rqst";    break;
            case (byte)0x31: callTypeString = "Call Accept";  break;
            case (byte)0x32: callTypeString = "Clear Confrm"; break;
            case (byte)0x33: callTypeString = "Reset Confrm"; break;
            case (byte)0x34: callTypeString = "Restart Confrm"; break;
            case (byte)0x35: callTypeString = "Interrupt Confrm"; break;
            case (byte)0x36: callTypeString = "Registr Confrm"; break;
            case (byte)0x37: callTypeString = "Diagnostic"; break;
            case (byte)0x38: callTypeString = "Call Auto Clear"; break;
            default: callTypeString = "" ;
        }

        return callTypeString;
    }

    public void setPacketType(byte _packetType) {
        header[3] = _packetType;
    }

    public int getResult() {
        return header[6];
    }

    public void setResult(byte _result) {
        header[6] = _result;
    }

    /**
     * Masking with 0x00FF undoes sign extension: bytes 0x01 and 0x2C give 256 + 44 = 300.
     */
    public int getLength() {
        return ((header[4]&0x00FF)<<8)+(header[5]&0x00FF);
    }

    /**
     * Only the low 16 bits are kept: 70000 is stored as 70000 - 65536 = 4464.
     */
    public void setLength(int _iLength) {
        header[4]= (byte)((_iLength>>8)&0x00FF);
        header[5]= (byte)(_iLength&0x00FF);
    }

    public int getLogicChannel() {
        return ((header[7]&0x00FF)<<8)+(header[8]&0x00FF);
    }

    public void setLogicChannel(int _iLogicChannel) {
        header[7]= (byte)((_iLogicChannel>>8)&0x00FF);
        header[8]= (byte)(_iLogicChannel&0x00FF);
    }

    public byte[] getHeader() {
        return header;
    }

    public void setHeader(byte[] _header) {
        header = _header;
    }

}
