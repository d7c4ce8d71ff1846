package com.norvimex.fwk.os4690;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Random File implementation
 * 
 * 
 */
public class RandomFile extends BinaryFile
{
    static Logger logger = LoggerFactory.getLogger(RandomFile.class);

    public RandomFile(FileDescription fileDescription)
    {
        super(fileDescription);
    }

    public synchronized int read(int recId, List fields)
    {
        int offset = (recId - 1) * fileDescription.recLen;
        int len = fileDescription.recLen;

        byte[] rec = new byte[len + 1];

        int rc = read(offset, len, rec);
        if (rc != len) {
            return rc;
        }

        fields.clear();

        // The record ends before its CR/LF and padding; a comma put after it ends the last field.
        while (len > 0 && (rec[len - 1] == 0x0D || rec[len - 1] == 0x0A || rec[len - 1] == 0x20 || rec[len - 1] == 0))
            len--;
        rec[len++] = 0x2C;

        int f;

        for (int i = 0; i < len; i++) {
            if (rec[i] == 0x22) {
                for (f = i + 1; f < len - 1 && (!(rec[f] == 0x22 && rec[f + 1] == 0x2C)); f++) {
                    // scan to the closing quote followed by a comma
                }

                if (f == len - 1) {
                    break;
                }

                fields.add(new String(rec, i + 1, (f - i - 1)));
                i = f + 1;
            } else {
                for (f = i; f < len && (rec[f] != 0x2C); f++) {
                    // scan to the next comma
                }

                if (f == len) {
                    break;
                }

                fields.add(new String(rec, i, (f - i)));
                i = f;
            }

        }

        logger.debug(id + "read record " + recId + " returns " + fields.size() + " values");

        return 0;

    }
}
