package com.ibm.OS4690;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * a parameter the 4690 API refuses, such as a malformed pipe name.
 */
public class InvalidParameterException extends Exception {

    public InvalidParameterException(String message) {
        super(message);
    }
}
