/*
 * Pairs a data block with its packet header. The one-argument constructor gives a fresh 16-byte
 * zero-filled header, while the other uses the given header as is. X25OutputStream splits outgoing
 * messages into blocks no longer than getLengthMax(). Both the data array and the header are
 * stored by reference, not copied.
 */
package com.norvimex.fwk.communication.impl.x25;

public class X25DataPacket {

	//Longitud maxima del bloque de datos
    static final int MAX_LENG = 128;

    X25DataPacketHeader x25DataPacketHeader;

    byte[] data;

    public static int getLengthMax() {
        return MAX_LENG;
    }
    
    protected X25DataPacket(byte[] _aiByte) {
	x25DataPacketHeader = new X25DataPacketHeader();
        data = _aiByte;
    }

    protected X25DataPacket(byte[] _aiByte, X25DataPacketHeader _x25DataPacketHeader) {
		x25DataPacketHeader = _x25DataPacketHeader;
        data = _aiByte;
    }

    public byte[] getData() {
		return data;
    }

    public void setData(byte[] _aiByte) {
		data = _aiByte;
    }

    public X25DataPacketHeader getX25DataPacketHeader() {
        return x25DataPacketHeader;
    }

    public void setX25DataPacketHeader(X25DataPacketHeader _x25DataPacketHeader) {
        x25DataPacketHeader = _x25DataPacketHeader;
    }
}
