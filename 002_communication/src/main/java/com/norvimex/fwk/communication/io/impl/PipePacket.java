/*
 * Holds one pipe packet's header fields (message id, sequence number and total, terminal, data
 * size) together with its payload bytes. It uses plain getters and setters with no checks, and
 * toString prints the header fields but not the data.
 */
package com.norvimex.fwk.communication.io.impl;

public class PipePacket {
    /**
     * Fixed header length of 10, exposed as a public constant.
     */
    public static final short HEADER_SIZE = 10;

    private int messageId;

    private int sequenceNumber;

    private int totalSequence;

    private int terminal;

    /**
     * Kept separately from data; nothing here checks it against data.length.
     */
    private int dataSize;

    private byte[] data;

    public byte[] getData() {
        return this.data;
    }

    public int getDataSize() {
        return this.dataSize;
    }

    public int getMessageId() {
        return this.messageId;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public int getTerminal() {
        return this.terminal;
    }

    public int getTotalSequence() {
        return this.totalSequence;
    }

    /**
     * Stores the given array reference as is, without copying it.
     */
    public void setData(byte[] bs) {
        this.data = bs;
    }

    public void setDataSize(int s) {
        this.dataSize = s;
    }

    public void setMessageId(int s) {
        this.messageId = s;
    }

    public void setSequenceNumber(int s) {
        this.sequenceNumber = s;
    }

    public void setTerminal(int s) {
        this.terminal = s;
    }

    public void setTotalSequence(int s) {
        this.totalSequence = s;
    }

    public String toString() {
        return "Header: id=" + this.messageId + " - sec=" + this.sequenceNumber + " - secTotal=" + this.totalSequence
                + " - size=" + this.dataSize;
    }

}
