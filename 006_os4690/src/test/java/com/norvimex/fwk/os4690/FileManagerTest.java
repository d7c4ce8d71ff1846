/*
 * Tests the FileManager singleton, configured from file4690.ini, or from file4690.prp when no ini
 * exists, under the folder given by config.path. Without the com.ibm.OS4690 properties, names are
 * plain paths; with them, names such as c:/data/ map to folders under the temporary directory.
 * Each test writes its config and data files, then resets the singleton through reflection so that
 * getInstance reads them again. The shared exercise routine checks keyed, direct, random, binary
 * and log files by their return codes. Properties and the singleton are cleared after every test.
 */
package com.norvimex.fwk.os4690;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norvimex.fwk.os4690.tools.Utils;

/**
 * FileManager off 4690 (plain Java files) and on 4690 (the com.ibm.OS4690 stand-ins and the
 * stand-in native library of stubs/).
 */
class FileManagerTest {

    /**
     * Cleared after each test so that one test's mode does not carry into the next.
     */
    static final String[] PROPERTIES = {"config.path", "com.ibm.OS4690.os.version", "com.ibm.OS4690.root",
            "com.ibm.OS4690.terminal"};

    /** file4690.ini rows; $ is the data folder */
    static final String INI = "; files of the test\n"
            + "access {\n"
            + "  item    keyed   rw 0  0 \"$item.dat\"\n"
            + "  dir     direct  rw 10 0 \"$dir.dat\"\n"
            + "  ran     random  r  20 0 \"$ran.dat\"\n"
            + "  bin     binary  rw 0  0 \"$bin.dat\"\n"
            + "  tlog    logfile r  0  1 \"$tlog.dat\"\n"
            + "  missing keyed   r  0  0 \"$none.dat\"\n"
            + "  bad     other   r  0  0 \"$bad.dat\"\n"
            + "}\n";

    @TempDir
    Path _dir;

    @AfterEach
    void restore() throws Exception {
        for (String _p : PROPERTIES) System.clearProperty(_p);
        reset();
    }

    /**
     * Sets the static field "instance" to null, so the next getInstance builds a new manager from
     * the current properties and files.
     */
    static void reset() throws Exception {
        Field _instance = FileManager.class.getDeclaredField("instance");
        _instance.setAccessible(true);
        _instance.set(null, null);
    }

    /** An empty keyed file in the block layout KeyFileStd reads: block 0 describes it. */
    static void keyedFile(Path _file, int _recLen, int _keyLen, int _blocks) throws Exception {
        // Blocks are 512 bytes: block 0 plus _blocks more, so 3 blocks give 2048 bytes. The header
        // values go at offsets 42, 46, 48 and 54, with widths of 4, 2, 4 and 2 bytes.
        byte[] _b = new byte[512 * (_blocks + 1)];
        Utils.setInt(_blocks, _b, 42, 4);
        Utils.setInt(_recLen, _b, 46, 2);
        Utils.setInt(_blocks, _b, 48, 4);   // hash divisor; hash algorithm 0, absolute pointers
        Utils.setInt(_keyLen, _b, 54, 2);
        Files.write(_file, _b);
    }

    static byte[] rec(String _text, int _len) {
        // Pads to _len characters on the right, so rec("0007", 20) is "0007" followed by 16
        // spaces. Longer text is not cut.
        return String.format("%-" + _len + "s", _text).getBytes();
    }

    /** Writes the ini and the data files under _data (a Linux folder) named in the ini by _names. */
    static FileManager configure(Path _cfg, Path _data, String _names) throws Exception {
        Files.createDirectories(_cfg);
        Files.createDirectories(_data);
        // Each "$" becomes the prefix _names, so with "c:/data/" the row names "c:/data/item.dat".
        Files.writeString(_cfg.resolve("file4690.ini"), INI.replace("$", _names));
        _cfg.resolve("file4690.ini").toFile().setReadOnly();
        // Records of 20 bytes with 4-byte keys in 3 blocks, small enough that the 60 writes in
        // exercise overflow the home blocks.
        keyedFile(_data.resolve("item.dat"), 20, 4, 3);
        // Each record fills 20 bytes with its CRLF and trailing spaces. For example,
        // "\"ab,c\",12,\"x\"" is 13 characters, plus 2 for the line end and 5 spaces.
        Files.write(_data.resolve("ran.dat"), ("\"ab,c\",12,\"x\"\r\n     " + "7,\"y z\"\r\n           " + "1,,3\r\n              ").getBytes());
        Files.createFile(_data.resolve("tlog.dat"));
        // Reset again so that getInstance reads this config and not one from an earlier call.
        reset();
        return FileManager.getInstance();
    }

    /** Keyed, direct, random and binary files, log file, derived ids and close, with their return codes. */
    static void exercise(FileManager _fm, Path _data, String _names) throws Exception {
        // keyed: enough records to fill home blocks and chain into others
        for (int _i = 0; _i < 60; _i++) assertEquals(20, _fm.writeKeyed("item", rec(String.format("%04dvalue %d", _i, _i), 20)));
        // Reading back in reverse with "ITEM" while the ini says "item" shows that ids match
        // regardless of case. The key is the first 4 bytes, and the call fills the rest of the
        // buffer and returns the record length of 20.
        for (int _i = 59; _i >= 0; _i--) {
            byte[] _r = rec(String.format("%04d", _i), 20);
            assertEquals(20, _fm.readKeyed("ITEM", _r));
            assertEquals(String.format("%04dvalue %d", _i, _i), new String(_r).trim());
        }
        assertEquals(FileManager.RC_NO_RECORD, _fm.readKeyed("ITEM", rec("0099", 20)));
        byte[] _data20 = new byte[20];
        // The old record given, "0007stale", differs from the stored "0007value 7", so the call
        // returns RC_RETRY_OPERATION and writes nothing. The next call gives the current record
        // and succeeds.
        assertEquals(FileManager.RC_RETRY_OPERATION, _fm.writeKeyedLockMode("ITEM", rec("0007new", 20), rec("0007stale", 20), _data20));
        assertEquals(20, _fm.writeKeyedLockMode("ITEM", rec("0007new", 20), rec("0007value 7", 20), _data20));
        byte[] _r = rec("0007", 20);
        _fm.readKeyed("ITEM", _r);
        assertEquals("0007new", new String(_r).trim());
        // The id is valid, but none.dat was never created.
        assertEquals(FileManager.RC_NO_FILE, _fm.readKeyed("MISSING", rec("0001", 20)));

        // direct: 1-based records of 10 bytes
        assertEquals(0, _fm.create("DIR", FileDescription.DISTRIB_LOCAL));
        // Record 2 is written before record 1. Record n starts at byte (n-1)*10, which the check
        // of dir.dat after its close relies on.
        assertEquals(0, _fm.writeDirect("DIR", 2, rec("second", 10)));
        assertEquals(0, _fm.writeDirect("DIR", 1, rec("first", 10)));
        byte[] _d = new byte[10];
        // readDirect returns the number of bytes read, while writeDirect returns 0.
        assertEquals(10, _fm.readDirect("DIR", 2, _d));
        assertEquals("second", new String(_d).trim());

        // random: quoted and plain fields, the last one ended by the record end
        List _fields = new ArrayList();
        // The same list is reused; each call leaves only that record's fields in it. A quoted
        // field keeps its comma, and two adjacent commas give "".
        assertEquals(0, _fm.readRandom("RAN", 1, _fields));
        assertEquals(Arrays.asList("ab,c", "12", "x"), _fields);
        assertEquals(0, _fm.readRandom("RAN", 2, _fields));
        assertEquals(Arrays.asList("7", "y z"), _fields);
        assertEquals(0, _fm.readRandom("RAN", 3, _fields));
        assertEquals(Arrays.asList("1", "", "3"), _fields);

        // binary: created by FileManager, written through BinaryFile, read by FileManager
        assertEquals(0, _fm.create("BIN", FileDescription.DISTRIB_MIRRORED_UPDATE));
        FileDescription _fd = new FileDescription();
        _fd.setName(_names + "bin.dat");
        _fd.setMode(FileDescription.MODE_READ_WRITE);
        BinaryFile _bf = new BinaryFile(_fd);
        // Writes 6 bytes at offset 0. readBinary then takes 3 bytes from offset 2, which gives
        // "cde".
        assertEquals(0, _bf.write(0, 6, "abcdef".getBytes()));
        assertEquals(0, _bf.close());
        byte[] _b = new byte[3];
        assertEquals(3, _fm.readBinary("BIN", _b, 2, 3));
        assertEquals("cde", new String(_b));

        // log file: appended
        assertEquals(0, _fm.writeLogFile("TLOG", "one;".getBytes()));
        // Each write appends, and the lowercase id reaches the same file. The content is read only
        // after close.
        assertEquals(0, _fm.writeLogFile("tlog", "two;".getBytes()));
        assertEquals(0, _fm.close("TLOG"));
        assertEquals("one;two;", Files.readString(_data.resolve("tlog.dat")));

        // derived id: the base description with a suffixed name
        assertEquals(0, _fm.create("DIR:01", FileDescription.DISTRIB_LOCAL));
        assertEquals(0, _fm.writeDirect("DIR:01", 1, rec("derived", 10)));
        assertEquals(0, _fm.close("DIR:01"));
        assertEquals("derived", Files.readString(_data.resolve("dir.dat01")).trim());
        assertEquals(0, _fm.close("DIR"));
        assertEquals("first     second    ", Files.readString(_data.resolve("dir.dat")));

        // unknown id, rejected row, wrong type
        assertEquals(FileManager.RC_INVALID_ID, _fm.readKeyed("NOPE", rec("0001", 20)));
        assertEquals(FileManager.RC_INVALID_ID, _fm.readBinary("BAD", _b, 0, 1));
        assertEquals(FileManager.RC_INVALID_TYPE, _fm.readKeyed("DIR", rec("0001", 20)));
        assertEquals(0, _fm.close("ITEM"));
    }

    @Test
    void offOS4690FilesArePlainJavaFiles() throws Exception {
        // No com.ibm.OS4690 property is set, so the file names are the real paths of the data
        // folder.
        System.setProperty("config.path", _dir.toString());
        Path _data = _dir.resolve("data");
        FileManager _fm = configure(_dir, _data, _data + "/");
        assertSame(_fm, FileManager.getInstance());
        exercise(_fm, _data, _data + "/");
        List _params = new ArrayList(List.of("secret"));
        // Without OS4690 the encrypt request still returns 0, while any other request and the
        // NVRAM read return RC_INVALID_REQ.
        assertEquals(0, _fm.process(OS4690Services.REQ_ENCRIPT, _params));
        assertEquals(FileManager.RC_INVALID_REQ, _fm.process("other", _params));
        assertEquals(FileManager.RC_INVALID_REQ, _fm.readNvram(0, 4, new byte[4]));
    }

    @Test
    void propertiesFileServesWhenThereIsNoIni() throws Exception {
        System.setProperty("config.path", _dir.toString());
        // Only the .prp file is written, so the manager has no ini to read. Index 2 is skipped,
        // and close then reports the id "gap" of access.3 as RC_INVALID_ID.
        keyedFile(_dir.resolve("item.dat"), 12, 2, 1);
        Files.writeString(_dir.resolve("file4690.prp"), "access.1.id=item\naccess.1.type=KEYED\naccess.1.mode=rw\n"
                + "access.1.name=" + _dir + "/item.dat\naccess.3.id=gap\naccess.3.type=BINARY\naccess.3.name=x\n");
        FileManager _fm = FileManager.getInstance();
        // The key does not exist yet, so the lock-mode write returns RC_NO_RECORD; the plain write
        // below adds it.
        assertEquals(FileManager.RC_NO_RECORD, _fm.writeKeyedLockMode("ITEM", rec("k1data", 12), rec("k1old", 12), new byte[12]));
        assertEquals(12, _fm.writeKeyed("ITEM", rec("k1data", 12)));
        byte[] _r = rec("k1", 12);
        assertEquals(12, _fm.readKeyed("item", _r));
        assertEquals("k1data", new String(_r).trim());
        assertEquals(FileManager.RC_INVALID_ID, _fm.close("GAP"));
        assertEquals(0, _fm.close("ITEM"));
    }

    @Test
    void onOS4690ControllerFilesGoThroughTheOS4690Api() throws Exception {
        System.setProperty("com.ibm.OS4690.os.version", "test");
        // The root maps drive letters to folders under _dir, so config.path "c:/cfg/" refers to
        // _dir/c/cfg.
        System.setProperty("com.ibm.OS4690.root", _dir.toString());
        System.setProperty("config.path", "c:/cfg/");
        Path _data = _dir.resolve("c/data");
        FileManager _fm = configure(_dir.resolve("c/cfg"), _data, "c:/data/");
        exercise(_fm, _data, "c:/data/");

        // the password program of the controller, run through Runtime4690
        Path _pgm = _dir.resolve("c/cfg/pw.286");
        // The script prints "enc-" followed by its argument, and process puts that output in place
        // of the parameter.
        Files.writeString(_pgm, "#!/bin/sh\necho \"enc-$1\"\n");
        _pgm.toFile().setExecutable(true);
        List _params = new ArrayList(List.of("secret"));
        assertEquals(0, _fm.process(OS4690Services.REQ_ENCRIPT, _params));
        assertEquals(List.of("enc-secret"), _params);
    }

    @Test
    void onOS4690TerminalNvramLogAndPasswordGoThroughTheNativeLibrary() throws Exception {
        System.setProperty("com.ibm.OS4690.os.version", "test");
        System.setProperty("com.ibm.OS4690.root", _dir.toString());
        System.setProperty("com.ibm.OS4690.terminal", "005");
        System.setProperty("config.path", "c:/cfg/");
        // The library file is looked up in the first java.library.path entry under the platform
        // name for "os4690", for example libos4690.so on Linux.
        String _lib = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0],
                System.mapLibraryName("os4690")).getAbsolutePath();
        Path _cfg = Files.createDirectories(_dir.resolve("c/cfg"));
        Files.createDirectories(_dir.resolve("f/log"));
        Files.createFile(_dir.resolve("f/log/tlog.dat"));
        Files.writeString(_cfg.resolve("file4690.ini"), "4690dll = \"" + _lib + "\"\n"
                + "access {\n tlog logfile rw 0 9 f:/log/tlog.dat\n}\n"
                + "5:\naccess {\n tlog logfile rw 0 2 f:/log/tlog.dat\n}\n");
        FileManager _fm = FileManager.getInstance();

        // writeNvram returns the number of bytes written, unlike writeDirect, which returns 0.
        assertEquals(4, _fm.writeNvram(100, 4, "nvr1".getBytes()));
        byte[] _n = new byte[4];
        assertEquals(4, _fm.readNvram(100, 4, _n));
        assertEquals("nvr1", new String(_n));

        assertEquals(0, _fm.writeLogFile("TLOG", "one;".getBytes()));
        assertEquals(0, _fm.writeLogFile("TLOG", "two;".getBytes()));
        assertEquals(0, _fm.close("TLOG"));
        assertEquals("one;two;", Files.readString(_dir.resolve("f/log/tlog.dat")));

        List _params = new ArrayList(List.of("secret"));
        assertEquals(0, _fm.process(OS4690Services.REQ_ENCRIPT, _params));
        String _digest = (String) _params.get(0);
        // 64 uppercase hex digits, that is 32 bytes. A second call with the same input must give
        // the same digest.
        assertTrue(_digest.matches("[0-9A-F]{64}"), _digest);
        _params = new ArrayList(List.of("secret"));
        _fm.process(OS4690Services.REQ_ENCRIPT, _params);
        assertEquals(_digest, _params.get(0));
    }
}
