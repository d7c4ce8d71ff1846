/*
 * Writes a structure.xml with four layouts into a temp directory, writes data files in the
 * matching byte formats, and reads them back through KeyFile, SearchFile and SecuencialFile,
 * checking every decoded field. One test writes values into a FixedRecord through the field types
 * and checks the resulting bytes. The open helper must run before any read, because it loads the
 * structure document, builds the layout and sets it on the file.
 */
package com.norvimex.fwk.util.file4690.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.norvimex.fwk.util.file4690.xml.NonValidatingDOMParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 4690 file copies read through a structure.xml: KeyFile, SecuencialFile, SearchFile, Record
 * and the field types.
 */
class File4690Test {

    /**
     * Type elements hold the fully qualified names of field-type classes in this package.
     */
    static final String P = "com.norvimex.fwk.util.file4690.file.";

    @TempDir
    Path dir;

    /**
     * A fixed field located by byte offset and length.
     */
    static String field(String name, String type, int offset, int length) {
        return "<field><name>" + name + "</name><type>" + P + type + "</type><offset>" + offset
            + "</offset><length>" + length + "</length></field>";
    }

    /**
     * A delimited field located by position. ITEM at position 1 is read as getString(0), so
     * positions count from 1 while record indexes count from 0.
     */
    static String delimited(String name, int position) {
        return "<field><name>" + name + "</name><type>" + P + "StringType</type><position>" + position
            + "</position></field>";
    }

    /** Layout of ITEMS: a 254-byte keyed record holding one field of every type with a byte form. */
    static final String ITEMS = "<file id=\"ITEMS\"><recordlength>254</recordlength><keylength>4</keylength>"
        + field("KEY", "StringType", 0, 4) + field("NAME", "EBCType", 4, 6) + field("CODE", "Pack", 10, 6)
        + field("PRICE", "Pack", 16, 3) + field("NS", "NSPack", 19, 2) + field("NSWT", "NSPackWT", 21, 2)
        + field("BITS", "BinaryPack", 23, 1) + field("I1", "Int1", 24, 1) + field("I2", "Int2", 25, 2)
        + field("I4", "Int4", 27, 4) + field("BIN", "BinaryType", 31, 2)
        + "<field><name>AMOUNT</name><type>" + P + "Pack</type><offset>33</offset><length>4</length>"
        + "<filler>0</filler><justify>R</justify></field></file>";

    /**
     * 20-byte keyed records: a 4-byte id, then a 16-byte name.
     */
    static final String OPERS = "<file id=\"OPERS\"><recordlength>20</recordlength><keylength>4</keylength>"
        + field("OPERID", "StringType", 0, 4) + field("OPERNAME", "StringType", 4, 16) + "</file>";

    /**
     * Lines split on ';' with no record length.
     */
    static final String TICKET = "<file id=\"ticket.txt\"><delimiter>;</delimiter>" + delimited("ITEM", 1)
        + delimited("QTY", 2) + "</file>";

    /** Fixed records whose TYPE field selects one of two layouts for the fields after it. */
    static final String MOVES = "<file id=\"moves.txt\"><recordlength>10</recordlength>"
        + "<field><name>TYPE</name><type>" + P + "StringType</type><offset>0</offset><length>2</length><count>3</count>"
        + "<structure><condition>01</condition>" + field("A", "StringType", 2, 3) + field("N", "StringType", 5, 5)
        + "</structure><structure><condition>02</condition>" + field("B", "StringType", 2, 8) + "</structure>"
        + "</field></file>";

    /**
     * All four layouts go into one structures document, and their ids match the names the tests
     * give the data files.
     */
    Path structure() throws Exception {
        return Files.writeString(dir.resolve("structure.xml"),
            "<structures>" + ITEMS + OPERS + TICKET + MOVES + "</structures>");
    }

    /** A keyed file: a 512-byte header, then 512-byte blocks of a 4-byte header and record slots. */
    static byte[] keyed(int recordSize, byte[]... slots) {
        // Slots per block: (512 − 4) / 254 = 2 for ITEMS and 508 / 20 = 25 for OPERS. The block
        // count rounds up, so four ITEMS slots need two blocks and a 512 + 1024 = 1536-byte file.
        // Slot 3 lands at 512 + 512 + 4 + 254 = 1282, and the header block and the block headers
        // stay zero.
        int perBlock = (512 - 4) / recordSize;
        int blocks = (slots.length + perBlock - 1) / perBlock;
        byte[] file = new byte[512 + blocks * 512];
        for (int i = 0; i < slots.length; i++) {
            System.arraycopy(slots[i], 0, file, 512 + (i / perBlock) * 512 + 4 + (i % perBlock) * recordSize,
                slots[i].length);
        }
        return file;
    }

    /**
     * Builds a 254-byte ITEMS record with the 4-character key at bytes 0–3 and the tail from byte
     * 4; the rest stays zero. A key shorter than 4 bytes makes arraycopy throw.
     */
    static byte[] item(String key, byte[] tail) {
        byte[] record = new byte[254];
        System.arraycopy(key.getBytes(StandardCharsets.ISO_8859_1), 0, record, 0, 4);
        System.arraycopy(tail, 0, record, 4, tail.length);
        return record;
    }

    /**
     * Casting each int to byte keeps the low 8 bits, so literals such as 0xFF can be written as
     * bytes (0xFF becomes −1).
     */
    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * The order is fixed: the structure document is parsed, a layout is built from it, and the
     * layout is set on the file before it is read.
     */
    AbstractFile open(AbstractFile file, Path structure) throws Exception {
        file.setStructure(file.createStructure(file.getDocument(structure.toString())));
        return file;
    }

    @Test
    void keyFileReadsEveryFieldTypeAndBothRecordsOfABlock() throws Exception {
        Path structure = structure();
        byte[] first = item("0001", bytes(
            0xC3, 0xC1, 0xD1, 0xC1, 0x40, 0x40,   // NAME "CAJA  " in EBCDIC
            0x77, 0x91, 0x23, 0x45, 0x67, 0x89,   // CODE 779123456789
            0xFD, 0x12, 0x34,                     // PRICE -1234
            0x01, 0x23,                           // NS 123
            0x01, 0x23,                           // NSWT 0123
            0x05,                                 // BITS 5 = 101b
            0xFF,                                 // I1 -1
            0xFE, 0xFF,                           // I2 -2
            0x40, 0xE2, 0x01, 0x00,               // I4 123456
            0x00, 0xC8));                         // BIN 200
        // The third slot is all zeros, yet the reads give 0001, 0002, 0003 and then null, so an
        // empty slot is skipped. The reads also cross from the first block into the second.
        Path data = Files.write(dir.resolve("ITEMS"),
            keyed(254, first, item("0002", new byte[0]), new byte[254], item("0003", new byte[0])));

        KeyFile file = (KeyFile) open(new KeyFile(data.toString()), structure);
        Record record = file.readRecord();

        // Fields are reached by name or by 0-based index: 0 is KEY, and index 9 below is I4 (KEY,
        // NAME, CODE, PRICE, NS, NSWT, BITS, I1, I2, I4).
        assertEquals("0001", record.getString(0));
        // The trailing EBCDIC spaces of "CAJA  " are not in the returned string.
        assertEquals("CAJA", record.getString("NAME"));
        // Twelve digits in six bytes exceed the int range, hence getLong.
        assertEquals(779123456789L, record.getLong("CODE"));
        assertEquals(-1234, record.getInt("PRICE"));
        // NS and NSWT hold the same bytes 01 23: NS reads as the number 123, while NSWT keeps the
        // leading zero as "0123".
        assertEquals(123, record.getInt("NS"));
        assertEquals("0123", record.getString("NSWT"));
        assertEquals("101", record.getString("BITS"));
        assertEquals(-1, record.getInt("I1"));
        // Int2 and Int4 are read low byte first: FE FF gives −2, and 40 E2 01 00 is 0x0001E240 =
        // 123456. BIN reads 00 C8 high byte first, giving 200.
        assertEquals(-2, record.getInt("I2"));
        assertEquals(123456, record.getInt(9));
        assertEquals("200", record.getString("BIN"));

        assertEquals("0002", file.readRecord().getString("KEY"));
        assertEquals("0003", file.readRecord().getString("KEY"));
        assertNull(file.readRecord());
        file.close();
    }

    @Test
    void recordWritesValuesThroughTheFieldTypes() throws Exception {
        // createDynamicStructure builds the ITEMS layout straight from the parsed document, with
        // no data file. The record size matches the layout's recordlength of 254.
        RecordStructure structure = RecordStructure.createDynamicStructure(
            new NonValidatingDOMParser().parse(structure().toString()), "ITEMS");
        Record record = new FixedRecord(254);
        record.setStructure(structure);

        // Each setter encodes through the field's type: NAME goes in as EBCDIC, so byte 4 becomes
        // 0xC3, and the second write to I2 (−3) replaces the first (−2).
        record.setString("NAME", "CAJA");
        record.setPack("PRICE", "-1234");
        record.setInt("I2", -2);
        record.setValue("I1", new Int1(-5));
        record.setValue("I2", new Int2(-3));
        record.setPack("AMOUNT", "-250");

        assertEquals((byte) 0xC3, record.getByte()[4]);
        assertEquals("CAJA", record.getString("NAME"));
        assertEquals(-1234, record.getInt("PRICE"));
        assertEquals(-5, record.getInt("I1"));
        assertEquals(-3, record.getInt("I2"));
        // a right-justified zero filler goes after the minus sign
        assertArrayEquals(new byte[] {(byte) 0xD0, 0x00, 0x02, 0x50}, Arrays.copyOfRange(record.getByte(), 33, 37));
        assertEquals(-250, record.getInt("AMOUNT"));
    }

    @Test
    void searchFileReturnsOnlyRecordsMatchingTheFilter() throws Exception {
        Path structure = structure();
        Path data = Files.write(dir.resolve("OPERS"), keyed(20,
            "0001prueba          ".getBytes(StandardCharsets.ISO_8859_1),
            "0002cajero          ".getBytes(StandardCharsets.ISO_8859_1),
            "0003prueba          ".getBytes(StandardCharsets.ISO_8859_1)));

        // SearchFile wraps a KeyFile. createCompareStructure names the fields to compare, and
        // setParameters gives their values in the same order. Only 0001 and 0003 are returned, and
        // their 16-byte names match "prueba" despite the trailing spaces.
        SearchFile search = (SearchFile) open(new SearchFile(new KeyFile(data.toString())), structure);
        search.createCompareStructure(new String[] { "OPERNAME" });
        search.setParameters(new Types[] { new StringType("prueba") });

        assertEquals("0001", search.readRecord().getString("OPERID"));
        assertEquals("0003", search.readRecord().getString("OPERID"));
        assertNull(search.readRecord());
        search.close();
    }

    @Test
    void secuencialFileReadsDelimitedLinesUpToALastLineWithoutNewline() throws Exception {
        Path structure = structure();
        // The second line has no newline and must still be returned as a record before readRecord
        // gives null.
        Path data = Files.writeString(dir.resolve("ticket.txt"), "7790001;2\n7790002;15");

        SecuencialFile file = (SecuencialFile) open(new SecuencialFile(data.toString()), structure);
        Record record = file.readRecord();
        assertEquals("7790001", record.getString("ITEM"));
        assertEquals("2", record.getString(1));
        record = file.readRecord();
        assertEquals("7790002", record.getString(0));
        assertEquals("15", record.getString("QTY"));
        assertNull(file.readRecord());
        file.close();
    }

    @Test
    void conditionSelectsTheSubStructureOfEachRecord() throws Exception {
        Path structure = structure();
        // Each 10-byte line is split by its first two characters: "01abc00042" gives A = "abc" and
        // N = "00042", and "02xyzwvuts" gives B = "xyzwvuts".
        Path data = Files.writeString(dir.resolve("moves.txt"), "01abc00042\n02xyzwvuts\n");

        SecuencialFile file = (SecuencialFile) open(new SecuencialFile(data.toString()), structure);
        Record record = file.readRecord();
        assertEquals("01", record.getString("TYPE"));
        assertEquals("abc", record.getString("A"));
        // Sub-structure fields take indexes after TYPE: A is 1 and N is 2.
        assertEquals("00042", record.getString(2));

        record = file.readRecord();
        assertEquals("02", record.getString(0));
        assertEquals("xyzwvuts", record.getString("B"));
        // the field of the previous layout is gone, not read from the new one
        Record layout02 = record;
        // A lambda needs an effectively final variable, hence the copy; asking for A under layout
        // 02 must throw RecordException.
        assertThrows(RecordException.class, () -> layout02.getString("A"));
        // Under layout 02 the structure holds only TYPE and B.
        assertEquals(2, file.getRecordStructure().getLength());
        file.close();
    }

    @Test
    void secuencialFileMainPrintsEveryRecordAndStopsAtTheEnd() throws Exception {
        Path structure = structure();
        Path data = Files.writeString(dir.resolve("ticket.txt"), "7790001;2\n7790002;15");
        // main reads the layout path from the static structureFileString. The field and System.out
        // are both saved and restored in finally, so the tests that follow see the original
        // values.
        String saved = SecuencialFile.structureFileString;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            SecuencialFile.structureFileString = structure.toString();
            System.setOut(new PrintStream(buffer, true));
            SecuencialFile.main(new String[] { data.toString() });
        } finally {
            System.setOut(out);
            SecuencialFile.structureFileString = saved;
        }
        String printed = buffer.toString();
        // Each printed field is followed by a tab.
        assertTrue(printed.contains("7790001\t2\t"), printed);
        assertTrue(printed.contains("7790002\t15\t"), printed);
        assertFalse(printed.contains("Tiempo"), printed);
    }
}
