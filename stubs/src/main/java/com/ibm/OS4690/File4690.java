package com.ibm.OS4690;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * a 4690 file name. 4690 names are kept as Linux files under the folder named by the system
 * property <code>com.ibm.OS4690.root</code> (default: java.io.tmpdir + "/os4690"); drive "x:" is
 * the sub-folder "x", and a name with no drive is on drive "c:". For example, with the root
 * /tmp/os4690, "C:\ADX_IDT1\FILE.DAT" is the file /tmp/os4690/c/ADX_IDT1/FILE.DAT.
 */
public class File4690 {

    /** return code of a file that does not exist (low 16 bits 0x4010) */
    static final int RC_NO_FILE = 0x80004010;
    /** return code of any other I/O error */
    static final int RC_IO_ERROR = 0x80004000;

    private final String name;

    public File4690(String name) {
        this.name = name;
    }

    /**
     * @return the 4690 name with its drive, e.g. "c:/adx_idt1/file.dat"
     */
    public String getAbsolutePath() {
        String n = name.replace('\\', '/');
        char drive = 'c';
        if (n.length() > 1 && n.charAt(1) == ':') {
            drive = Character.toLowerCase(n.charAt(0));
            n = n.substring(2);
        }
        return drive + ":" + (n.startsWith("/") ? "" : "/") + n;
    }

    public boolean exists() {
        return toFile(name).exists();
    }

    public boolean delete() {
        return toFile(name).delete();
    }

    /**
     * @return the Linux file that holds the 4690 file name
     */
    static File toFile(String name) {
        String path = new File4690(name).getAbsolutePath();
        return new File(root(), path.charAt(0) + path.substring(2));
    }

    /**
     * @return the folder that holds the drives and the pipes
     */
    static File root() {
        return new File(System.getProperty("com.ibm.OS4690.root", System.getProperty("java.io.tmpdir") + "/os4690"));
    }

    /**
     * Opens an existing 4690 file.
     * @param mode "r" or "rw"
     */
    static RandomAccessFile open(String name, String mode) throws FlexosException {
        File f = toFile(name);
        if (!f.isFile()) throw new FlexosException("file not found: " + name, RC_NO_FILE);
        try {
            return new RandomAccessFile(f, "r".equals(mode) ? "r" : "rw");
        } catch (IOException ex) {
            throw new FlexosException(ex.toString(), RC_IO_ERROR);
        }
    }
}
