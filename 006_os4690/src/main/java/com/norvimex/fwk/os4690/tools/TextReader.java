package com.norvimex.fwk.os4690.tools;

import com.norvimex.fwk.os4690.BinaryFile;
import com.norvimex.fwk.os4690.FileManager;

/**
 * Reads LF- or CRLF-terminated text records in fixed-size blocks through BinaryFile or
 * FileManager.
 */
public class TextReader {

    private static final int INVALID = -1;
    final static int DEFAULT_BUFFSIZE=10000;

    int buffSize;
    byte buffer[];

    String accessId;
    BinaryFile filePath=null;
    int filePointer;
    int buffPointer;
    int buffLen;
    int CR;
    boolean eof;

    /**
     * file text reader object using FileManager file access
     * @param accessId access file id
     */
    public TextReader(String accessId,int buffSize) {
        this.accessId = accessId;
        this.buffSize = buffSize;
        rewind();
    }
    public TextReader(String accessId) {
        this(accessId, DEFAULT_BUFFSIZE);
    }

    /**
     * file text reader object using class BinaryFile file access
     * @param filePath file access id
     */
    public TextReader(BinaryFile filePath) {
        this.filePath = filePath;
        buffSize = DEFAULT_BUFFSIZE;
        rewind();
    }
    /**
     * Starts again at file offset 0 with an empty buffer.
     */
    public void rewind() {
        buffer = new byte[buffSize];
        filePointer = 0;
        buffPointer = INVALID;
        CR = 0;
        eof=false;
    }
    /**
     * Returns the next record without its terminator, or null at end of file.
     */
    public String getRecord() throws Exception {
        int bytes;
        String rec="";

        // read data to find a end of record
        while(true) {

            // if no data, read
            if(buffPointer == INVALID) {
                if(eof) return rec.length() > 0 ? rec : null;

                bytes = read(buffer,filePointer,buffSize);
                // A short read marks the last block and closes the file before any error is
                // raised.
                if(bytes < buffSize) {
                    eof = true;
                    close();
                    if(bytes < 0) {
                        throw new Exception("File error");
                    }
                }
                buffPointer = 0;
                buffLen = bytes;
                filePointer += bytes;
                // previous buffer had a trailing <CR>, not a CR/LF pair
                if(CR > 0 && bytes>0 && buffer[0] != '\n') {
                    rec += "\r";
                }
                CR = 0;
            }

            for(int i=buffPointer;i < buffLen;i++) {
                // detect <CR> <LF> pair
                if(buffer[i] == '\r') CR=1;
                else if(buffer[i] == '\n') {
                    // The length drops the CR only when it directly precedes the LF. E.g. "ab\r\n"
                    // gives "ab". Bytes are decoded with the platform charset.
                    rec += new String(buffer,buffPointer,i-buffPointer-CR);
                    buffPointer=i+1;
                    CR=0;
                    return rec;
                } else CR=0;
            }
            // add all buffer excluding optional <CR> (from next buffer read)
            rec += new String(buffer,buffPointer,buffLen-buffPointer-CR);
            buffPointer = INVALID;
        }
    }
    private int read(byte buffer[],int filePointer,int buffSize) {
        if(filePath != null)
            return filePath.read(filePointer,buffSize,buffer);
        else
            return FileManager.getInstance().readBinary(accessId,buffer,filePointer,buffSize );
    }
    private void close() {
        if(filePath != null)
            filePath.close();
        else
            FileManager.getInstance().close(accessId);
    }
}
