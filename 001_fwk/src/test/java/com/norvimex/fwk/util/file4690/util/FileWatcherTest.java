/*
 * Points a FileWatcher, configured through a Resource, at a temp directory holding three .tgz
 * files, only two of whose names begin with "abm" in either case. The test checks that the watcher
 * hands out exactly those two, marked PROCESSING, and then hands out no more. Setting PROCESSENDED
 * or calling deleteFile removes a file from disk. The watcher is a thread, so the finally block
 * stops, interrupts and joins it.
 */
package com.norvimex.fwk.util.file4690.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trigger-file watcher.
 */
class FileWatcherTest {

    @TempDir
    Path dir;

    /**
     * getProcessFile throws NotValidException while no file is ready. The loop makes up to 101
     * attempts with 100 sleeps of 50 ms, about 5 seconds, then rethrows the last exception.
     */
    static ProcessFileEntity next(FileWatcher watcher) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return watcher.getProcessFile();
            } catch (NotValidException _notValidException) {
                if (i == 100) {
                    throw _notValidException;
                }
                Thread.sleep(50);
            }
        }
    }

    @Test
    void watcherHandsOutTriggerFilesAndDeletesThemWhenProcessed() throws Exception {
        Path triggers = Files.createDirectory(dir.resolve("in"));
        // The two matching names differ in case, both in the "abm" prefix and in the extension,
        // while "other.tgz" must be left alone.
        Files.createFile(triggers.resolve("abm_1.TGZ"));
        Files.createFile(triggers.resolve("ABM_2.tgz"));
        Files.createFile(triggers.resolve("other.tgz"));
        Path config = Files.writeString(dir.resolve("arts.xml"), "<arts><process id=\"PRODUCTOS\">"
            + "<properties><key>DIRECTORY</key><value>" + triggers + "</value></properties>"
            + "<properties><key>DELETETRIGGER</key><value>true</value></properties></process></arts>");

        // The Resource reads the PRODUCTOS process properties: DIRECTORY names the trigger
        // directory, and DELETETRIGGER is true.
        FileWatcher watcher = new FileWatcher(new Resource(config.toString(), "PRODUCTOS"));
        try {
            ProcessFileEntity first = next(watcher);
            ProcessFileEntity second = next(watcher);
            Set<String> names = new HashSet<>();
            names.add(new File(first.getFileName()).getName());
            names.add(new File(second.getFileName()).getName());
            // The order in which the two files come out is not fixed, so their names are compared
            // as a set.
            assertEquals(Set.of("abm_1.TGZ", "ABM_2.tgz"), names);
            assertEquals(FileWatcher.PROCESSING, first.getStatus());
            // With both matching files PROCESSING and "other.tgz" not matching, the next call has
            // nothing to hand out and throws.
            assertThrows(NotValidException.class, watcher::getProcessFile);

            // With DELETETRIGGER true, ending a file's processing removes it from disk.
            watcher.setStatus(first, FileWatcher.PROCESSENDED);
            assertFalse(new File(first.getFileName()).exists());

            watcher.deleteFile(second.getFileName());
            assertFalse(new File(second.getFileName()).exists());
            assertTrue(Files.exists(triggers.resolve("other.tgz")));
        } finally {
            // Runs even when an assertion fails, so the watcher thread is stopped and given up to
            // 5 seconds to end.
            watcher.stopWatch();
            watcher.interrupt();
            watcher.join(5000);
        }
    }
}
