/*
 * Holds the fields of one event message (event type, LCN, qualifier bits, cause, diagnostic and
 * payload) and turns the numeric event type and cause into readable labels. Callers fill it
 * through the setters and read it through the getters. The two description methods only look up
 * the current field values and change no state.
 */
package com.norvimex.fwk.communication.impl.x25.win;

public class XpaEventMsgData {

	// Event Message Data
	private int eventType;
	private int lcn;
	private byte qdmBits; // Qualifier Bits - ie 0x00,0x80,0x40,0xc0
	private byte cause;
	private byte diagnostic;
	/**
	 * Stays null until setData is called; setData keeps the caller's array reference, and getData
	 * returns that same array, so a change made through either one is seen through the other.
	 */
	private byte[] data = null;
	
	/**
	 * @return Returns the Data.
	 */
	public byte[] getData() {
		return this.data;
	}
	/**
	 * @return Returns the Diagnostic.
	 */
	public byte getDiagnostic() {
		return this.diagnostic;
	}
	/**
	 * @return Returns the EventType.
	 */
	public int getEventType() {
		return this.eventType;
	}
	/**
	 * @return Returns the LCN.
	 */
	public int getLcn() {
		return this.lcn;
	}
	/**
	 * @return Returns the QDM Bits.
	 */
	public byte getQDMBits() {
		return this.qdmBits;
	}
	
	/**
	 * @param data The Data to set.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	/**
	 * @param diagnostic The Diagnostic to set.
	 */
	public void setDiagnostic(byte diagnostic) {
		this.diagnostic = diagnostic;
	}
	/**
	 * @param eventType The EventType to set.
	 */
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	/**
	 * @param lcn The LCN to set.
	 */
	public void setLcn(int lcn) {
		this.lcn = lcn;
	}
	/**
	 * @param qdmBits The QDM Bits to set.
	 */
	public void setqdmBits(byte qdmBits) {
		this.qdmBits = qdmBits;
	}
	/**
	 * @return Returns the Clear Cause.
	 */
	public byte getCause() {
		return this.cause;
	}
	/**
	 * @param cause The Clear Cause.
	 */
	public void setCause(byte cause) {
		this.cause = cause;
	}
	
	/**
	 * Looks up eventType in a fixed table, and any code not listed gives an empty string. Several
	 * codes share a label, and some labels end in a space, so the text does not identify the code:
	 * for example, both 32870 and 32888 give "Clear Request/Indication".
	 */
	public String getEventTypeDescription() {
		String descripcion = "";
		switch (eventType) {
			case 32868:
				descripcion = "Call Request/Incoming call";
				break;
			case 32869:
				descripcion = "Call Accepted/Connected";
				break;
			case 32870:
				descripcion = "Clear Request/Indication";
				break;
			case 32871:
				descripcion = "Clear Confirmation";
				break;
			case 32872:
				descripcion = "Reset Request/Indication";
				break;
			case 32874:
				descripcion = "Restart Request/Indication";
				break;
			case 32875:
				descripcion = "Restart Confirmation";
				break;
			case 32876:
				descripcion = "Interrupt ";
				break;
			case 32877:
				descripcion = "Interrupt Confirmation ";
				break;
			case 32878:
				descripcion = "DTE Registration Request ";
				break;
			case 32879:
				descripcion = "DTE Registration Confirmation";
				break;
			case 32880:
				descripcion = "Diagnostic message ";
				break;
			case 32888:
				descripcion = "Clear Request/Indication ";
				break;
			case 32889:
				descripcion = "Reset Request/Indication ";
				break;
			case 32890:
				descripcion = "Restart Request/Indication ";
				break;
			case 32891:
				descripcion = "Diagnostic ";
				break;
			case 32898:
				descripcion = "Restart Request/Indication ";
				break;
			case 32899:
				descripcion = "Call Request ";
				break;
			case 32900:
				descripcion = "Clear Request/Indication";
				break;
			case 32901:
				descripcion = "Reset Request/Indication ";
				break;
			case 32902:
				descripcion = "Interrupt";
				break;
			case 32908:
				descripcion = "Restart Request/Indication";
				break;
			case 32909:
				descripcion = "Call Request";
				break;
			case 32910:
				descripcion = "Clear Request/Indication ";
				break;
			case 32911:
				descripcion = "Reset Request/Indication";
				break;
			case 32918:
				descripcion = "EVXPA_TXREADY";
				break;
			case 32928:
				descripcion = "EVXPA_RXDATA";
				break;
		}
		
		return descripcion;
	}
	
	/**
	 * Looks up cause in a fixed table, and any other value gives an empty string. Because cause is
	 * a signed byte, a raw value of 0x80 or more arrives negative and matches no case.
	 */
	public String getCauseDescription() {
        String descripcion="";

		byte flag = cause;

		switch (flag) {
		case 0:
			descripcion = "Cmd ok";
			break;
		case 1:
			descripcion = "Failed";
			break;
		case 2:
			descripcion = "Link not in ABM";
			break;
		case 3:
			descripcion = "Link closed";
			break;
		case 4:
			descripcion = "Invalid bufflen";
			break;
		case 5:
			descripcion = "Invalid command";
			break;
		case 6:
			descripcion = "Unnumbered frame received";
			break;
		case 7:
			descripcion = "Link in frame rejected mode";
			break;
		case 8:
			descripcion = "Modem failure";
			break;
		case 9:
			descripcion = "Retry limit exceeded";
			break;

		// Values 10 to 47 have no label and fall through to the empty string, as do 54 to 57 and
		// 59 to 63.
		case 48:
			descripcion = "Invalid LCN";
			break;
		case 49:
			descripcion = "Invalid state";
			break;
		case 50:
			descripcion = "Invalid data length";
			break;
		case 51:
			descripcion = "Not ready";
			break;
		case 52:
			descripcion = "Network out of order";
			break;
		case 53:
			descripcion = "Channel in use";
			break;
		case 58:
			descripcion = "Invalid argument";
			break;
		case 64:
			descripcion = "Asynch packet received";
			break;
		case 65:
			descripcion = "Protocol Violation";
			break;
		case 66:
			descripcion = "Packet timeout";
			break;
		case 67:
			descripcion = "Asynch packet retry ovrflw";
			break;

		}
        
        return descripcion;
    }


}
