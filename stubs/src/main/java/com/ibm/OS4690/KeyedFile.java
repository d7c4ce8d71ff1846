package com.ibm.OS4690;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * a 4690 keyed file, kept as the Linux file that File4690 maps its name to. The file has the
 * 512-byte block layout that com.norvimex.fwk.os4690.KeyFileStd reads: block 0 holds the record
 * length (2 bytes little-endian at offset 46) and the key length (2 bytes at offset 54); each
 * further block holds a 4-byte chain header and then fixed-length records, a record whose key is
 * all zeros being free. Records are looked up by scanning the blocks in order, not by hashing, so
 * a record this class adds is found by this class (and by a plain scan), not through the hash
 * chains. Lock modes are accepted but no record is locked.
 */
public class KeyedFile {

    /** return code of a key that is not in the file */
    static final int RC_NO_RECORD = -2131556664;
    private static final int BLOCK_SIZE = 512;

    private final RandomAccessFile file;
    private final int recLen;
    private final int keyLen;

    /**
     * Opens an existing keyed file.
     * @param mode "r" or "rw"
     * @param flags share flags (not used)
     */
    public KeyedFile(String name, String mode, int flags) throws FlexosException {
        file = File4690.open(name, mode);
        try {
            byte[] block = new byte[BLOCK_SIZE];
            file.readFully(block);
            recLen = (block[46] & 0xff) | (block[47] & 0xff) << 8;
            keyLen = (block[54] & 0xff) | (block[55] & 0xff) << 8;
        } catch (IOException ex) {
            throw new FlexosException(ex.toString(), File4690.RC_IO_ERROR);
        }
    }

    public int getRecordSize() {
        return recLen;
    }

    public int getKeyLength() {
        return keyLen;
    }

    /**
     * Reads the record whose key is in the first key-length bytes of rec into rec.
     * @return the record length
     */
    public int read(byte[] rec, int lockMode) throws FlexosException {
        long pos = find(rec);
        if (pos < 0) throw new FlexosException("record not found", RC_NO_RECORD);
        try {
            file.seek(pos);
            file.readFully(rec, 0, recLen);
            return recLen;
        } catch (IOException ex) {
            throw new FlexosException(ex.toString(), File4690.RC_IO_ERROR);
        }
    }

    /**
     * Replaces the record with the key of rec, or adds rec in the first free place.
     * @return the record length
     */
    public int write(byte[] rec, int lockMode, int flags) throws FlexosException {
        long pos = find(rec);
        if (pos < 0) pos = find(new byte[keyLen]);
        if (pos < 0) throw new FlexosException("keyed file full", File4690.RC_IO_ERROR);
        try {
            file.seek(pos);
            file.write(rec, 0, recLen);
            return recLen;
        } catch (IOException ex) {
            throw new FlexosException(ex.toString(), File4690.RC_IO_ERROR);
        }
    }

    public void closeFull() throws FlexosException {
        try {
            file.close();
        } catch (IOException ex) {
            throw new FlexosException(ex.toString(), File4690.RC_IO_ERROR);
        }
    }

    /**
     * @return the file offset of the first record with the key in key[0..keyLen), or -1
     */
    private long find(byte[] key) throws FlexosException {
        byte[] block = new byte[BLOCK_SIZE];
        try {
            for (long blk = 1; (blk + 1) * BLOCK_SIZE <= file.length(); blk++) {
                file.seek(blk * BLOCK_SIZE);
                file.readFully(block);
                for (int ptr = 4; ptr <= BLOCK_SIZE - recLen; ptr += recLen) {
                    if (Arrays.equals(block, ptr, ptr + keyLen, key, 0, keyLen)) return blk * BLOCK_SIZE + ptr;
                }
            }
            return -1;
        } catch (IOException ex) {
            throw new FlexosException(ex.toString(), File4690.RC_IO_ERROR);
        }
    }
}
