package com.ibm.OS4690;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * a 4690 file read and written at byte offsets, kept as the Linux file that File4690 maps its name
 * to. Failures are FlexosExceptions; a missing file has a return code whose low 16 bits are 0x4010.
 * The share flags, the fourth read/write argument and the distribution are accepted but not used.
 */
public class POSFile {

    private final RandomAccessFile file;

    /**
     * Opens an existing file.
     * @param mode "r" or "rw"
     * @param flags share flags (not used)
     */
    public POSFile(String name, String mode, int flags) throws FlexosException {
        file = File4690.open(name, mode);
    }

    /**
     * Creates the file (empty), or empties it when it exists; local distribution.
     */
    public POSFile(String name, String mode, int flags, int size) throws FlexosException {
        this(name, mode, flags, size, (short) 0, (byte) 0);
    }

    /**
     * Creates the file (empty), or empties it when it exists; the distribution is not used.
     */
    public POSFile(String name, String mode, int flags, int size, short distribType, byte distribMode)
            throws FlexosException {
        try {
            file = new RandomAccessFile(File4690.toFile(name), "rw");
            file.setLength(0);
        } catch (IOException ex) {
            throw new FlexosException(ex.toString(), File4690.RC_IO_ERROR);
        }
    }

    /**
     * @return bytes read into buf at bufOff (fewer at the end of the file, -1 past it)
     */
    public int read(byte[] buf, int fileOff, int bufOff, int flags, int len) throws FlexosException {
        try {
            file.seek(fileOff);
            return file.read(buf, bufOff, len);
        } catch (IOException ex) {
            throw new FlexosException(ex.toString(), File4690.RC_IO_ERROR);
        }
    }

    /**
     * @return bytes written
     */
    public int write(byte[] buf, int fileOff, int bufOff, short flags, int len) throws FlexosException {
        try {
            file.seek(fileOff);
            file.write(buf, bufOff, len);
            return len;
        } catch (IOException ex) {
            throw new FlexosException(ex.toString(), File4690.RC_IO_ERROR);
        }
    }

    /**
     * Writes len bytes at the end of the file.
     * @return bytes written
     */
    public int writeAppend(byte[] buf, int len) throws FlexosException {
        try {
            return write(buf, (int) file.length(), 0, (short) 0, len);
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
}
