package com.ibm.OS4690;

import java.io.IOException;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * runs a command on this machine. Words of the command that are 4690 file names with a drive
 * ("f:/adx_upgm/pw.286") are given as the Linux files File4690 maps them to.
 */
public class Runtime4690 {

    private static final Runtime4690 runtime = new Runtime4690();

    public static Runtime4690 getRuntime() {
        return runtime;
    }

    public Process exec(String command) throws IOException {
        String[] words = command.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            if (words[i].matches("[A-Za-z]:[/\\\\].*")) words[i] = File4690.toFile(words[i]).getPath();
        }
        return Runtime.getRuntime().exec(words);
    }
}
