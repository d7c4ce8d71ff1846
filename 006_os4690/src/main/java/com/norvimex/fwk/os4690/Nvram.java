/*
 * Reads and writes byte ranges of non-volatile RAM through two native calls, logging each call
 * with its offset, length and result code.
 */
package com.norvimex.fwk.os4690;

import com.norvimex.fwk.os4690.tools.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nvram access through native read and write calls.
 * 
 * 
 */
public class Nvram
{
    static Logger logger = LoggerFactory.getLogger(Nvram.class);

    private native int nvramRead(byte[] rec, int offset, int len);

    private native int nvramWrite(byte[] rec, int offset, int len);

    public int read(int offset, int len, byte[] rec)
    {
        int rc = nvramRead(rec, offset, len);

        String buff = "";
        // The hex dump covers rc bytes of rec from index 0, whatever offset was passed, and is
        // skipped when rc is zero or negative.
        if (rc > 0)
            buff = Utils.buffToHex(rec, 0, rc);

        logger.debug("nvram read off=" + offset + " len=" + len + " rc=" + rc + " :" + buff);
        return rc;
    }

    public int write(int offset, int len, byte[] rec)
    {
        int rc = nvramWrite(rec, offset, len);

        String buff = "";
        if (rc > 0)
            buff = Utils.buffToHex(rec, 0, rc);

        logger.debug("nvram write off=" + offset + " len=" + len + " rc=" + rc + " :" + buff);
        return rc;
    }

}
