/*
 * Runs HardwareID's main with the library folder taken from java.library.path and captures what it
 * prints. It then compares the serial numbers that HardwareID reports with the file system ids the
 * stat command gives for the same paths.
 */
package com.norvimex.fwk.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HardwareID over the stand-in HardwareID.dll that stubs/ builds into java.library.path; the
 * serial is checked against the file system id `stat -f` reports.
 */
class HardwareIDTest {

    @TempDir
    Path dir;

    static String fileSystemId(String path) throws Exception {
        // With -f and the %i format, GNU stat prints the id of the file system holding the path,
        // in hexadecimal.
        Process process = new ProcessBuilder("stat", "-f", "-c", "%i", path).start();
        String id = new String(process.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim();
        process.waitFor();
        return id;
    }

    @Test
    void mainPrintsSerialOfDriveC() throws Exception {
        String libraryDir = new File(System.getProperty("java.library.path")).getAbsolutePath() + File.separator;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            HardwareID.main(new String[] {libraryDir});
        } finally {
            System.setOut(out);
        }
        // Drive C is expected to report the id of the file system mounted at the root.
        assertEquals("Drive C Serial #: " + fileSystemId("/"), printed.toString().trim());

        HardwareID hardwareID = HardwareID.getInstance();
        assertEquals(fileSystemId(dir.toString()), hardwareID.getDriveSerialNumber(dir.toString()));
        // A path that doesn't exist yields null rather than an exception.
        assertNull(hardwareID.getDriveSerialNumber(dir.resolve("missing").toString()));
    }
}
