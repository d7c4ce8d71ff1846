package com.ibm.OS4690;

import java.io.IOException;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * an I/O error of the 4690 operating system, carrying its return code.
 */
public class FlexosException extends IOException {

    private final int returnCode;

    public FlexosException(String message, int returnCode) {
        super(message);
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
