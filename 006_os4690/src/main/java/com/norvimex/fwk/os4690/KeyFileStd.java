/*
 * Stores and looks up fixed-length records in a hashed key file made of 512-byte blocks, through a
 * RandomAccessFile. The constructor opens the file and loads header fields from block 0: record
 * and key length, divisor, hash algorithm and pointer mode. read and write hash a record's key to
 * a home block in 1..divisor and walk that block's chain through 2-byte forward pointers. Every
 * block access goes through one shared 512-byte buffer, so each step reads a block, edits it in
 * place and writes it back before touching another. write keeps a home block's own records ahead
 * of guests and, when a chain is full, links in a block whose pointers are both zero.
 */
package com.norvimex.fwk.os4690;

import com.norvimex.fwk.os4690.tools.Utils;

import java.io.File;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OPENING<br/>
 * It can be open in "read" mode ("r") or "read write" mode (any other mode).<br/>
 * <br/>
 * For each KeyFileStd opened, a random access file is opened.<br/>
 * <br/>
 * This class only support the File implementation interface without locking.<br/>
 * The lock type is ignored.<br/>
 * <br/>
 * KEY FILE FORMAT<br/>
 * The key file is composed by blocks of 512 bytes numbered from 0.<br/>
 * The first block (block #0) contains the file descriptor.<br/>
 * Blocks > #0 hold fixed length records, chained into lists.<br/>
 * Every block starts with a 2 bytes forward pointer followed by a 2 bytes
 * reverse pointer.
 */
public class KeyFileStd
{
    static Logger logger = LoggerFactory.getLogger(KeyFileStd.class);

    private static final int BLOCK_SIZE = 512;

    RandomAccessFile file;

    String name;
    int recLen;
    int keyLen;
    int fileBlocks;
    /**
     * Modulus of the key hash: home blocks run from 1 to divisor, and write also takes new
     * overflow blocks only from that range.
     */
    int divisor;
    int algorithm; // 0=Massey/Omura, 1=CRC, 2=CRC*2+hi/mid/lo

    boolean relativeOffsets; // in a pointer: true=relative block offset false=absolute
    // block number (read at offset 180)

    byte[] nullKey;
    // Blocks have 4 bytes header: 2 bytes forward pointer + 2 bytes
    // prev pointer

    byte[] block = new byte[BLOCK_SIZE];

    /**
     * Failures surface as an exception with message "NF" when the file does not exist, or "OE"
     * with the cause attached for any other error; the handle is closed and cleared first.
     */
    public KeyFileStd(String fileName, String mode) throws Exception
    {
        this.name = fileName;

        try
        {
            File f = new File(fileName);

            if (!f.exists())
                throw new Exception("NF");

            if ("r".equals(mode))
                file = new RandomAccessFile(f, "r");
            else
                file = new RandomAccessFile(f, "rws");

            validateFile();
            // A slot whose first keyLen bytes are all zero counts as empty, which is why read and
            // write refuse such keys with "NK".
            nullKey = new byte[recLen];

            logger.debug("Open " + fileName + " recLen=" + recLen + " keyLen=" + keyLen + " blocks=" + fileBlocks
                    + " algorithm=" + algorithm + " relativeOffs=" + relativeOffsets + " factor" + divisor);

        } catch (Exception ex)
        {
            if (file != null)
            {
                try
                {
                    file.close();
                } catch (Exception closeEx)
                {
                    logger.debug("close " + fileName + " failed", closeEx);
                }
            }
            file = null;
            // validateFile throws an exception without a message, so a rejected header is reported
            // as "OE".
            if ("NF".equals(ex.getMessage()))
                throw ex;
            throw new Exception("OE", ex);
        }
    }

    /**
     * Header layout in block 0: block count at 42 (4 bytes), record length at 46, divisor at 48 (4
     * bytes), key length at 54, algorithm at 179 (1 byte), pointer mode at 180; only algorithms 0
     * and 2 are accepted.
     */
    private void validateFile() throws Exception
    {
        readBlock(0);

        // Only the hashing algorithm is validated

        fileBlocks = Utils.getInt(block, 42, 4);
        recLen = Utils.getInt(block, 46, 2);
        divisor = Utils.getInt(block, 48, 4);

        keyLen = Utils.getInt(block, 54, 2);
        algorithm = Utils.getInt(block, 179, 1);
        int mode = Utils.getInt(block, 180, 2);
        relativeOffsets = mode != 0;

        if (algorithm != 0 && algorithm != 2)
            throw new Exception();

    }

    /**
     * Replaces the shared buffer with block blk; a short read, such as one past the end of the
     * file, throws "read error".
     */
    private void readBlock(int blk) throws Exception
    {
        logger.debug("read block " + blk);
        file.seek(blk * BLOCK_SIZE);
        int rc = file.read(block);
        if (rc != BLOCK_SIZE)
            throw new Exception("read error");
    }

    private void writeBlock(int blk) throws Exception
    {
        logger.debug("write block " + blk);
        file.seek(blk * BLOCK_SIZE);
        file.write(block);
    }

    public int getRecordSize()
    {
        return recLen;
    }

    public int getKeyLength()
    {
        return keyLen;
    }

    /**
     * Fills rec with the stored record whose key matches rec's first keyLen bytes and returns
     * recLen, or throws "NR" when the chain holds no such key.
     */
    public int read(byte[] rec, int lockMode) throws Exception
    {

        if (Utils.buffCompare(rec, 0, nullKey, 0, keyLen))
            throw new Exception("NK");

        int homeBlk = home(rec, 0);
        int blk = homeBlk;

        boolean stopSearch;
        int ptr, nextPtr;

        for (;;)
        {
            readBlock(blk);
            stopSearch = false;

            // Slots follow the 4-byte header; with recLen 100 they start at 4, 104, 204, 304 and
            // 404, and 504 stops the loop.
            for (ptr = 4; ptr <= BLOCK_SIZE - recLen; ptr += recLen)
            {
                if (Utils.buffCompare(block, ptr, rec, 0, keyLen))
                {
                    System.arraycopy(block, ptr, rec, 0, recLen);
                    return recLen;
                }

                // write always fills the first empty slot it meets, so no record can sit beyond an
                // empty one.
                if (Utils.buffCompare(block, ptr, nullKey, 0, keyLen))
                {
                    stopSearch = true;
                    break;
                }

                // write keeps a home block's own records in front of any guest, so a guest there
                // means the key is absent.
                if (blk == homeBlk && (home(block, ptr) != homeBlk))
                {
                    stopSearch = true;
                    break;
                }
            }

            if (stopSearch)
                break;

            nextPtr = Utils.getInt(block, 0, 2);
            if (nextPtr == 0)
                break;

            blk = getBlock(nextPtr, blk, homeBlk);
        }

        throw new Exception("NR");
    }

    /**
     * Turns a stored pointer into a block number: in relative mode 0x8000 means the home block and
     * anything else is added to the current block; in absolute mode a negative value gets 0x10000
     * added, e.g. -25536 gives 40000.
     */
    private int getBlock(int pointer, int block, int home)
    {
        if (relativeOffsets)
        {
            if (pointer == 0x8000)
                return home;
            return block + pointer;
        }
        if (pointer < 0)
            return pointer + 0x10000;
        return pointer;
    }

    /**
     * Inverse of getBlock: relative mode stores 0x8000 for the home block or the distance from the
     * current block; absolute mode stores numbers above 32767 minus 0x10000, e.g. 40000 gives
     * -25536.
     */
    private int getPointer(int target, int block, int home)
    {
        if (relativeOffsets)
        {
            if (target == home)
                return 0x8000;
            return target - block;
        }
        if (target <= 32767)
            return target;
        return target - 0x10000;
    }

    /**
     * Replaces the record with the same key, or inserts it into the first empty slot along its
     * chain, returning recLen; throws "WE" when no block can take it.
     */
    public int write(byte[] rec, int lockMode) throws Exception
    {
        if (Utils.buffCompare(rec, 0, nullKey, 0, keyLen))
            throw new Exception("NK");

        int homeBlk = home(rec, 0);
        int blk = homeBlk;

        for (;;)
        {
            readBlock(blk);

            for (int ptr = 4; ptr <= BLOCK_SIZE - recLen; ptr += recLen)
            {
                if (Utils.buffCompare(block, ptr, rec, 0, keyLen))
                {
                    System.arraycopy(rec, 0, block, ptr, recLen);
                    writeBlock(blk);
                    return recLen;
                }

                if (Utils.buffCompare(block, ptr, nullKey, 0, keyLen))
                {
                    System.arraycopy(rec, 0, block, ptr, recLen);
                    writeBlock(blk);
                    return recLen;
                }

                // Guests are handled only in the home block; further along the chain, occupied
                // slots are simply passed.
                if (blk != homeBlk || (home(block, ptr) == homeBlk))
                    continue;

                // Found a guest. Try to rescue!
                for (int ptr2 = ptr + recLen; ptr2 <= BLOCK_SIZE - recLen; ptr2 += recLen)
                {
                    if (Utils.buffCompare(block, ptr2, nullKey, 0, keyLen))
                    { // empty record in the same block!
                        // The guest moves to the first empty slot after it, and the new record
                        // takes its place, so home records stay first.
                        System.arraycopy(block, ptr, block, ptr2, recLen);
                        System.arraycopy(rec, 0, block, ptr, recLen);
                        writeBlock(blk);
                        return recLen;
                    }
                }
                // No room for the Guest!
                byte[] guest = new byte[recLen];
                System.arraycopy(block, ptr, guest, 0, recLen);
                System.arraycopy(rec, 0, block, ptr, recLen);

                // True only for the block's last slot: with recLen 100, ptr 404 gives 604 > 512.
                boolean lastRecord = ptr + 2 * recLen > BLOCK_SIZE;

                int prevPtr = Utils.getInt(block, 2, 2);
                int nextPtr = Utils.getInt(block, 0, 2);

                if (lastRecord)
                {
                    // Clearing 4 bytes zeroes both the forward and the reverse pointer, so the
                    // block leaves the chain it was linked into.
                    Utils.setInt(0, block, 0, 4); // update forward: no next!
                }

                writeBlock(blk);

                if (lastRecord)
                {
                    // The stored pointers are decoded against the guest's home block rather than
                    // the new record's.
                    homeBlk = home(guest, 0);

                    int prevBlk = getBlock(prevPtr, blk, homeBlk);
                    int nextBlk = 0;

                    readBlock(prevBlk);
                    if (nextPtr != 0)
                    {
                        nextBlk = getBlock(nextPtr, blk, homeBlk);
                        nextPtr = getPointer(nextBlk, prevBlk, homeBlk);
                    }

                    // The previous block's forward pointer now skips blk: it is re-encoded
                    // relative to prevBlk, or stays 0 when blk was the last block.
                    Utils.setInt(nextPtr, block, 0, 2); // update prev.nextPtr
                    writeBlock(prevBlk);

                    if (nextBlk != 0)
                    {
                        readBlock(nextBlk);
                        prevPtr = getPointer(prevBlk, nextBlk, homeBlk);
                        Utils.setInt(prevPtr, block, 2, 2); // update next.prevPtr
                        writeBlock(nextBlk);
                    }
                }

                // The guest is re-inserted from its own home block and may in turn displace
                // another guest.
                write(guest, lockMode); // writes guest (or makes a tail recursion)
                return recLen;
            }

            int nextPtr = Utils.getInt(block, 0, 2);
            if (nextPtr == 0)
                break;

            blk = getBlock(nextPtr, blk, homeBlk);

        }

        // Present block is full. Need to find a new one

        // Min and max block number to try using relative offsets.

        int minBlk = 1;
        int maxBlk = divisor;

        if (relativeOffsets)
        { // this is because a relative offset must fit in 2 bytes
            // For example, with blk 40000 the search is limited to 7233..min(divisor, 72767).
            minBlk = Math.max(minBlk, blk - 32767);
            maxBlk = Math.min(maxBlk, blk + 32767);
        }

        // The search wraps from maxBlk to minBlk and stops on returning to blk, so each block in
        // range is tried at most once.
        for (int newBlk = blk + 1; newBlk != blk; newBlk++)
        {
            if (newBlk > maxBlk)
                newBlk = minBlk;

            readBlock(newBlk);

            // Only a block with both pointers zero is taken; it may still hold records, so an
            // empty slot is looked for next.
            if (Utils.getInt(block, 0, 4) != 0)
                continue; // must be an empty block.

            for (int ptr = 4; ptr <= BLOCK_SIZE - recLen; ptr += recLen)
            {
                if (Utils.buffCompare(block, ptr, nullKey, 0, keyLen))
                { // an empty record in the new block
                    System.arraycopy(rec, 0, block, ptr, recLen);

                    // first update next block prev pointer
                    int prevPtr = getPointer(blk, newBlk, homeBlk);
                    Utils.setInt(prevPtr, block, 2, 2);
                    writeBlock(newBlk);

                    // now update previous block next pointer
                    readBlock(blk);
                    int nextPtr = getPointer(newBlk, blk, homeBlk);
                    Utils.setInt(nextPtr, block, 0, 2);
                    writeBlock(blk);

                    return recLen;
                }
            }
        }

        throw new Exception("WE");
    }

    public void closeFull() throws Exception
    {
        file.close();
    }

    /**
     * Maps the hash into 1..divisor: with divisor 100, a hash of 250 gives 50, and a hash of 300
     * gives 0, which becomes 100.
     */
    private int home(byte[] buff, int offset)
    {
        int home = 0;

        if (algorithm == 0)
            home = random0(buff, offset);
        if (algorithm == 1)
            home = random1(buff, offset);
        if (algorithm == 2)
            home = random2(buff, offset);

        home = home % divisor;
        if (home == 0)
            home = divisor;

        return home;
    }

    /**
     * XORs key bytes from last to first into two alternating bytes; for keyLen 3, bytes 2 and 0 go
     * into FCS[0] and byte 1 into FCS[1].
     */
    private int random0(byte[] rec, int offset)
    {
        // Massey/Omura
        int ptr = 0;

        byte[] FCS = new byte[2];

        for (int n = keyLen - 1; n >= 0; n--)
        {
            FCS[ptr] = (byte) (FCS[ptr] ^ rec[n + offset]);
            ptr = (ptr == 0 ? 1 : 0);
        }

        return Utils.getInt(FCS, 0, 2);
    }

    private int random1(byte[] rec, int offset)
    {
        // CRC
        return 0;
    }

    /**
     * Runs the same 16-bit CRC-style register, starting at 0xff/0xff, first over the key as stored
     * and then reversed; the complemented results fill FCS[0..1] and FCS[2..3].
     */
    private int random2(byte[] rec, int offset)
    {
        // CRC*2+hi/mid/lo
        byte[] buffer = new byte[keyLen];
        byte[] FCS = new byte[4];

        for (int step = 0; step < 2; step++)
        {
            for (int n = 0; n < keyLen; n++)
            {
                if (step == 0)
                    buffer[n] = rec[offset + n];
                else
                    buffer[n] = rec[offset + keyLen - 1 - n];
            }

            int crc1 = 0xff;
            int crc2 = 0xff;

            for (int i = 0; i < keyLen; i++)
            {
                int r1 = buffer[i] ^ crc2;
                r1 = (r1 << 4) ^ r1;
                r1 &= 0xff;
                crc2 = (r1 << 4) | (r1 >> 4);
                crc2 = (crc2 & 0x0f) ^ crc1;
                crc1 = r1;
                r1 &= 0xff;
                r1 = (r1 << 3) | (r1 >> 5);
                crc2 = crc2 ^ (r1 & 0xf8);
                crc1 = crc1 ^ (r1 & 7);
            }

            if (step == 1)
            {
                FCS[2] = (byte) ~crc2;
                // The last byte keeps only its low 7 bits.
                FCS[3] = (byte) (~crc1 & 0x7f);
            }
            else
            {
                FCS[0] = (byte) ~crc2;
                FCS[1] = (byte) ~crc1;
            }
        }

        return Utils.getInt(FCS, 0, 4);
    }

}
