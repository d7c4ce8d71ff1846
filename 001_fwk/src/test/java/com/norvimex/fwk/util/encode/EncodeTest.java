/*
 * Checks DES and triple DES round trips through the static methods and through a cached encrypter,
 * and checks that a wrong key or non-hex text raises an exception. It also runs the triple DES
 * command-line tool, RC4 in both of its byte and String forms, and the hex dump layouts. Each test
 * builds its input inline, and the one that swaps System.out restores it in a finally block.
 */
package com.norvimex.fwk.util.encode;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EncodeTest {

    /**
     * 24 characters, the length of a triple DES key; the same key is also passed for plain DES.
     */
    static final String KEY = "0123456789abcdefghijklmn";

    @Test
    void desAndTripleDesRoundTripInBase64AndHexa() throws Exception {
        // Both algorithms go through the text form and the hex form; the hex form must contain
        // only hex digits.
        for (String _algorithm : new String[] {DES.DES, DES.TRIPLE_DES}) {
            String _cipher = DES.encrypt(KEY, "mantecol", _algorithm);
            assertNotEquals("mantecol", _cipher);
            assertEquals("mantecol", DES.decrypt(KEY, _cipher, _algorithm));
            String _hexa = DES.encryptToHexa(KEY, "mantecol", _algorithm);
            assertTrue(_hexa.matches("[0-9a-fA-F]+"));
            assertEquals("mantecol", DES.decryptHexa(KEY, _hexa, _algorithm));
        }
        // getEncrypter caches by key and algorithm, so a second call with the same pair returns
        // the same instance.
        DES _des = DESEncryptUtility.getInstance().getEncrypter(KEY, DES.TRIPLE_DES);
        assertSame(_des, DESEncryptUtility.getInstance().getEncrypter(KEY, DES.TRIPLE_DES));
        assertEquals("mantecol", _des.decrypt(_des.encrypt("mantecol")));
        // a long message comes out line-wrapped, as the old encoder wrote it, and still decodes
        String _long = "x".repeat(200);
        assertTrue(_des.encrypt(_long).contains("\n"));
        assertEquals(_long, DES.decrypt(KEY, DES.encrypt(KEY, _long, DES.TRIPLE_DES), DES.TRIPLE_DES));
    }

    @Test
    void desRefusesAWrongKeyOrText() {
        // A different key of the same length must make decrypt throw
        // EncryptionAlgorithmsException, and "zz" is not valid hex.
        assertThrows(EncryptionAlgorithmsException.class,
                () -> DES.decrypt("another key 0123456789ab", DES.encrypt(KEY, "mantecol", DES.TRIPLE_DES), DES.TRIPLE_DES));
        assertThrows(EncryptionAlgorithmsException.class, () -> DES.decryptHexa(KEY, "zz", DES.DES));
    }

    @Test
    void tripleDesCommandPrintsTheCipherText() throws Exception {
        // main prints the cipher text to System.out, so the stream is swapped for a buffer and
        // restored in finally. Comparing the printed text with a fresh encrypt of "hola" requires
        // encryption to give the same output each time.
        PrintStream _out = System.out;
        ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(_bytes));
        try {
            TripleDESCryptUtility.main(new String[] {"hola"});
        } finally {
            System.setOut(_out);
        }
        String _cipher = _bytes.toString().trim();
        assertEquals(TripleDESCryptUtility.encrypt("hola"), _cipher);
        assertEquals("hola", TripleDESCryptUtility.decrypt(_cipher));
    }

    @Test
    void rc4EncryptsAndDecryptsWithTheSameKey() {
        // The key is prepared again before every call so each operation starts from the same point
        // of the RC4 keystream. The calls pair encrypt(String) with decript(byte[]), and
        // encript(byte[]) with decrypt(String).
        RC4 _rc4 = new RC4();
        _rc4.prepareKey("secret");
        byte[] _cipher = _rc4.encrypt("hello world");
        assertNotEquals("hello world", new String(_cipher));
        _rc4.prepareKey("secret");
        assertEquals("hello world", new String(_rc4.decript(_cipher)));
        _rc4.prepareKey("secret");
        byte[] _bytes = _rc4.encript(new byte[] {1, 2, 3});
        _rc4.prepareKey("secret");
        assertArrayEquals(new byte[] {1, 2, 3}, _rc4.decrypt(new String(_bytes)));
    }

    @Test
    void hexaDumpShowsBytesAsciiAndEbcdic() {
        String _dump = HexaDump.toHex("ABCDEFGHIJKLMNOPQ".getBytes());
        String[] _lines = _dump.split("\n");
        assertEquals(2, _lines.length);
        assertEquals("00000: 41 42 43 44 45 46 47 48  49 4a 4b 4c 4d 4e 4f 50  |ABCDEFGHIJKLMNOP|", _lines[0]);
        assertTrue(_lines[1].startsWith("00010: 51 00"));
        // bytes from 0x80 up show as their own character
        assertTrue(HexaDump.toHex(new byte[] {(byte) 0xE9}).contains("|\u00e9."));
        // "HOLA" in EBCDIC (code page 037)
        String _ebc = HexaDump.toEBCHex(new byte[] {(byte) 0xC8, (byte) 0xD6, (byte) 0xD3, (byte) 0xC1});
        // toEBCHex prints the same hex columns but decodes the text column as EBCDIC.
        assertTrue(_ebc.startsWith("00000: c8 d6 d3 c1"));
        assertTrue(_ebc.contains("|HOLA"));
    }
}
