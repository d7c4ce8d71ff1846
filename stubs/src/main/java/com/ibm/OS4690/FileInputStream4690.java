package com.ibm.OS4690;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * reads a 4690 file, i.e. the Linux file that File4690 maps it to.
 */
public class FileInputStream4690 extends FileInputStream {

    public FileInputStream4690(File4690 file) throws IOException {
        super(File4690.toFile(file.getAbsolutePath()));
    }
}
