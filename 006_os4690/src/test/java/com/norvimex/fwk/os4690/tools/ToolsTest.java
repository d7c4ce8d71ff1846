/*
 * Checks the 4690 tool classes against files written into a per-test temporary directory: the
 * options reader, the text reader, the command runner, terminal lists, packed decimals and the
 * Utils number and buffer helpers. The tests share two kinds of global state: system properties,
 * and the static "instance" field of FileManager, which is built from config.path. restore clears
 * both after every test so that no test sees another's settings. file() is the common way to get a
 * read-mode BinaryFile over fresh text.
 */
package com.norvimex.fwk.os4690.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norvimex.bridge.bcore.util.DecimalNumber;
import com.norvimex.fwk.os4690.BinaryFile;
import com.norvimex.fwk.os4690.FileDescription;
import com.norvimex.fwk.os4690.FileManager;

class ToolsTest {

    /**
     * JUnit gives each test a new directory, and both file() and the file4690.ini configuration
     * are written into it.
     */
    @TempDir
    Path _dir;

    /**
     * Clears every property any test sets, then nulls FileManager's static field by reflection, so
     * a FileManager built against this test's directory and config.path does not carry over to the
     * next test.
     */
    @AfterEach
    void restore() throws Exception {
        for (String _p : new String[] {"config.path", "store.id", "com.ibm.OS4690.os.version", "com.ibm.OS4690.store",
                "com.ibm.OS4690.decimals", "com.ibm.OS4690.terminal"}) System.clearProperty(_p);
        Field _instance = FileManager.class.getDeclaredField("instance");
        _instance.setAccessible(true);
        _instance.set(null, null);
    }

    /**
     * Writing again under the same name replaces the text; the full resolved path goes into the
     * description, and only read mode is set.
     */
    BinaryFile file(String _name, String _text) throws Exception {
        Files.writeString(_dir.resolve(_name), _text);
        FileDescription _fd = new FileDescription();
        _fd.setName(_dir.resolve(_name).toString());
        _fd.setMode(FileDescription.MODE_READ);
        return new BinaryFile(_fd);
    }

    @Test
    void optionsAreReadForATerminal() throws Exception {
        // The text covers ';' comments, a key written "Name" but read as "NAME" and "name", a
        // quoted value followed by a stray word, a braced table with a doubled quote inside
        // quotes, and sections headed by terminal lists ("5-8:", "9:", and ":" on its own).
        OptionsReader _reader = new OptionsReader(file("opts.ini", "; comment\n"
                + "Name = \"two words\" extra\nflag = yes\n"
                + "list {\n  a \"b c\" \"x\"\"y\" ;comment\n\td\n}\n"
                + "5-8:\nname = five\nlist {\n t5\n}\n"
                + "9:\nother = 9\n"
                + ":\ncommon = 1\n"));
        // Terminal 6 falls in 5-8, so that section's name and one-row list replace the top-level
        // ones; the "9:" section is not applied, while the ":" section's common = 1 is.
        Options _six = _reader.getOptions(6);
        assertEquals("five", _six.getParam("NAME"));
        assertEquals(1, _six.getTableRows("list"));
        assertFalse(_six.isDefinedParam("other"));
        assertEquals("1", _six.getParam("common"));

        // Terminal 1 matches no range, so it keeps the top-level values: "two words" without the
        // word after the closing quote, and a two-row list.
        Options _one = _reader.getOptions(1);
        assertEquals("two words", _one.getParam("name"));
        assertTrue(Options.isEnabled(_one.getParam("flag")));
        assertFalse(Options.isEnabled("no"));
        assertEquals(2, _one.getTableRows("LIST"));
        // Row 0 holds three fields: a, the quoted "b c", and "x""y" read as x"y, with the trailing
        // ;comment dropped. Asking for 4 columns pads the array with null.
        assertArrayEquals(new String[] {"a", "b c", "x\"y", null}, _one.getRow("list", 0, 4));
        assertArrayEquals(new String[] {"d"}, _one.getRow("list", 1, 1));
        // Asking for a row index past the last row gives null, not an empty array.
        assertNull(_one.getRow("list", 2, 1));

        // A closing brace with no open table makes getOptions return null.
        assertNull(new OptionsReader(file("bad.ini", "a = 1\n}\n")).getOptions(0));
    }

    @Test
    void textRecordsEndAtLfOrCrLfAcrossReads() throws Exception {
        // CR/LF and a bare LF both end a record and are stripped; after the last record the reader
        // gives null, and rewind starts again at the first record.
        TextReader _text = new TextReader(file("t.txt", "one\r\ntwo\nthree\n"));
        assertEquals("one", _text.getRecord());
        assertEquals("two", _text.getRecord());
        assertEquals("three", _text.getRecord());
        assertNull(_text.getRecord());
        _text.rewind();
        assertEquals("one", _text.getRecord());

        // through FileManager with 4-byte reads: a CR/LF split by a read, and a lone CR kept
        System.setProperty("config.path", _dir.toString());
        // config.path sends FileManager to this directory, where the access table maps the logical
        // name TXT to t2.txt.
        Files.writeString(_dir.resolve("file4690.ini"), "access {\n txt binary r 0 0 \"" + _dir + "/t2.txt\"\n}\n");
        // With 4-byte reads the bytes arrive as "abc\r", "\nde\r" and "f\n". The first CR is only
        // known to end a record once the next read brings its LF. The second CR is followed by f
        // and stays in the record.
        Files.writeString(_dir.resolve("t2.txt"), "abc\r\nde\rf\n");
        _text = new TextReader("TXT", 4);
        assertEquals("abc", _text.getRecord());
        assertEquals("de\rf", _text.getRecord());
        assertNull(_text.getRecord());

        // a last line without LF
        _text = new TextReader(file("t3.txt", "last"));
        // The final line is returned even though no LF follows it.
        assertEquals("last", _text.getRecord());
        assertNull(_text.getRecord());
    }

    @Test
    void commandOutputLargerThanThePipeIsReadWhileTheCommandRuns() {
        List _output = new ArrayList();
        // seq prints 30000 lines, far more than a pipe holds. If the output were not drained while
        // the process runs, the command would block and the 20-second preemptive timeout would
        // fail. The returned value, 0, is the command's exit code.
        assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(20), () -> Utils.process4690Command("seq 1 30000", _output)));
        // Each output line becomes one list element, so the last one is "30000".
        assertEquals(30000, _output.size());
        assertEquals("30000", _output.get(29999));
    }

    @Test
    void terminalListsHoldNumbersAndRanges() {
        // A comma-separated list of single terminals and inclusive ranges, closed by a colon: 5-8
        // accepts 5, 6, 7 and 8, but not 9.
        TerminalList _list = new TerminalList("1,5-8,12:");
        for (int _t : new int[] {1, 5, 6, 7, 8, 12}) assertTrue(_list.isValid(_t));
        for (int _t : new int[] {0, 2, 9, 13}) assertFalse(_list.isValid(_t));
        // An empty list before the colon accepts terminal 0.
        assertTrue(new TerminalList(":").isValid(0));
        // A reversed range 8-5 matches nothing between its ends, so 6 is rejected.
        assertFalse(new TerminalList("8-5,3:").isValid(6));
    }

    @Test
    void packedDecimalsPackTwoDigitsAByte() {
        // Three digits fill one and a half bytes, so the free leading nibble is F: F1 23.
        PackedDecimal _p = new PackedDecimal("123");
        assertArrayEquals(new byte[] {(byte) 0xF1, 0x23}, _p.getBytes());
        byte[] _buf = new byte[6];
        // Loading into 4 bytes at offset 1 right-aligns the digits with zero nibbles, 00 00 01 23.
        // The F is not written, and bytes 0 and 5 are left untouched.
        _p.load(_buf, 1, 4);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x23, 0}, _buf);
        PackedDecimal _read = new PackedDecimal(_buf, 1, 4);
        // Four bytes read back as eight digits, leading zeros included, and getNumber parses them
        // to 123.
        assertEquals("00000123", _read.getValue());
        assertEquals(123, _read.getNumber());
        // The leading F nibble is skipped when decoding.
        assertEquals("123", new PackedDecimal(new byte[] {(byte) 0xF1, 0x23}).getValue());
        // Fourteen digits exceed int, hence getLongNumber.
        assertEquals(12345678901234L, new PackedDecimal("12345678901234").getLongNumber());
        // A non-digit nibble (A) makes getNumber return -1.
        assertEquals(-1, new PackedDecimal(new byte[] {0x1A}).getNumber());
    }

    @Test
    void amountsAndNumbersForTheTlog() {
        // 12345 with 2 decimals is 123.45. With no controller properties set, getAmt uses 2
        // decimals too.
        assertEquals("123.45", Utils.getNumber(12345, 2).toString());
        assertEquals("123.45", Utils.getAmt(12345).toString());
        // 12.345 is written with 2 decimals and no point as 1234, and with none as 12.
        assertEquals("1234", Utils.tlogNumber(Utils.getNumber(12345, 3), 2));
        assertEquals("12", Utils.tlogNumber(Utils.getNumber(12345, 3), 0));
        // tlogAmount writes 100 with two implied decimals, 10000, and a zero amount as an empty
        // string.
        assertEquals("10000", Utils.tlogAmount(Utils.getNumber(100, 0)));
        assertEquals("", Utils.tlogAmount(Utils.getNumber(0, 2)));
        assertEquals(DecimalNumber.ZERO, Utils.getNumber(0, 2));

        // With neither store.id nor the controller properties set, the store id is 9999.
        assertEquals("9999", Utils.storeID());
        System.setProperty("store.id", "0042");
        assertEquals("0042", Utils.storeID());

        // on a 4690 controller the store and the decimals come from the controller status
        System.setProperty("com.ibm.OS4690.os.version", "test");
        System.setProperty("com.ibm.OS4690.store", "0077");
        System.setProperty("com.ibm.OS4690.decimals", "3");
        assertFalse(Utils.runsInTerminal());
        assertEquals(0, Utils.getTerminal());
        assertEquals("0077", Utils.storeID());
        assertEquals("12.345", Utils.getAmt(12345).toString());
        System.setProperty("com.ibm.OS4690.terminal", "012");
        // The terminal property "012" is parsed as the number 12.
        assertEquals(12, Utils.getTerminal());
    }

    @Test
    void bufferHelpers() {
        assertEquals("007", Utils.pad0("7", 3));
        // pad0 left-pads with zeros, and a longer value keeps only its last digits.
        assertEquals("345", Utils.pad0("12345", 3));
        byte[] _b = new byte[6];
        // setInt writes the low 2 bytes low-first at offset 1: 0x12345 gives 45 23, and the 1 is
        // lost.
        Utils.setInt(0x12345, _b, 1, 2);
        assertEquals("004523000000", Utils.buffToHex(_b, 0, 6));
        assertEquals(0x2345, Utils.getInt(_b, 1, 2));
        // -1 written over 4 bytes reads back as -1, so the sign survives at full width.
        Utils.setInt(-1, _b, 0, 4);
        assertEquals(-1, Utils.getInt(_b, 0, 4));
        assertTrue(Utils.buffCompare(_b, 0, new byte[] {-1, -1}, 0, 2));
        // Offset 5 plus length 2 runs past the 6-byte buffer, and the comparison returns false
        // rather than throwing.
        assertFalse(Utils.buffCompare(_b, 5, new byte[] {0, 0}, 0, 2));

        // getStrings splits a CR/LF-ended line of quoted, comma-separated strings. A single
        // unquoted field makes the whole result null.
        List _strings = Utils.getStrings("\"a\",\"bc\"\r\n".getBytes());
        assertEquals(2, _strings.size());
        assertEquals("bc", _strings.get(1).toString());
        assertNull(Utils.getStrings("\"a\",b\r\n".getBytes()));
        // getFields splits on ':' and keeps the empty field between "::" as an empty stream,
        // giving 3 fields.
        List _fields = Utils.getFields("a::b".getBytes());
        assertEquals(3, _fields.size());
        assertEquals(0, ((ByteArrayOutputStream) _fields.get(1)).size());
    }
}
