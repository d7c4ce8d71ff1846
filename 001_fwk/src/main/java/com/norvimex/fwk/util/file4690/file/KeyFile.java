/*
 * Reads fixed-size records out of a file laid out in 512-byte blocks and returns only the slots
 * whose key bytes are not all zero. The caller opens the file, builds a RecordStructure with
 * createStructure, installs it with setStructure, calls readRecord until it returns null, and then
 * calls close. The stream, the current block and the position are shared across readRecord calls.
 * Records therefore come back in file order, and an instance gives one pass.
 */
package com.norvimex.fwk.util.file4690.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.w3c.dom.Document;

public class KeyFile extends AbstractFile {

	/**
	 * Buffer del archivo sobre el cual estara trabajando.
	 */
	protected BufferedInputStream bufferedInputStream = null;

	/**
	 * Stays true until the first readRecord call, which skips the first 512 bytes of the file
	 * exactly once.
	 */
	protected boolean bFirstTime = true;

	/**
	 * The block being scanned. It is null until the first read, which forces a block load.
	 */
	protected byte[] aCurrentBlockByte = null;

	protected int iPosition = 0;

	protected String fileString = "";

	/** Maximum bytes to skip. */
	public final static int SKIPBYTES = 512;

	/** Block size in bytes. */
	public final static int BLOCKLSIZE = 512;

	/**
	 * Bytes at the start of each block that are never read as record data, so the first slot of a
	 * block begins at offset 4.
	 */
	public final static int SKIPBYTESBLOCK = 4;

	/**
	 * Name of default xml parser.
	 */
	private static final String DEFAULT_PARSER_NAME = "dom.wrappers.DOMParser";

	/** Use of the FileStructure. */
	public static String structureFileString = "Structure.xml";

	public KeyFile(File _file) throws IOException {

		try {

			bufferedInputStream = new BufferedInputStream(new FileInputStream(
					_file));

		} catch (IOException _ioException) {
			_ioException.printStackTrace();
			throw _ioException;
		}
	}

	/**
	 * Only the text after the last file separator is kept as fileString, which createStructure passes
	 * to RecordStructure. The File constructor leaves it empty.
	 */
	public KeyFile(String _string) throws IOException {

		try {

			bufferedInputStream = new BufferedInputStream(new FileInputStream(
					new File(_string)));
			
			// With no separator, lastIndexOf gives -1 and the whole string is kept. With separator
			// "/", "dir/data" becomes "data".
			int _iPosition = _string.lastIndexOf(System.getProperty("file.separator"));

			_string = _string.substring(_iPosition + 1);

			fileString = _string;

		} catch (IOException _ioException) {

			_ioException.printStackTrace();
			throw _ioException;
		}
	}

	public void close() throws IOException {

		try {

			bufferedInputStream.close();

		} catch (IOException _ioException) {
			throw _ioException;
		}
	}

	/**
	 * Also stores the structure in the inherited recordStructure field, which readRecord reads on
	 * its first call.
	 */
	public RecordStructure createStructure(Document _document) throws Exception {

		recordStructure = RecordStructure.createDynamicStructure(_document,
				fileString);

		return recordStructure;
	}

	public boolean isFirstTime() {

		return bFirstTime;
	}

	/**
	 * Prints each record of the file named by the first argument, or of the built-in path when
	 * there is none, as tab-separated field strings, with the layout taken from structure.xml.
	 */
	public static void main(String[] args) {

		int _iMaxLength = 100000;
		String _fileDestinationString = "c:\\doc\\sucesion_real";
		String _fileSourceString = "c:\\doc\\sucesion_real";

		KeyFile _keyFile = null;
		Document _document;

		long startMillis = 0;
		int recordCount = 0;

		try {
			_fileSourceString = args[0];
		} catch (Exception e) {
		}

		System.out.println("File Source: " + _fileSourceString);

		startMillis = System.currentTimeMillis();
		try {
			_keyFile = new KeyFile(_fileSourceString);

			_document = _keyFile.getDocument("structure.xml");
			_keyFile.setStructure(_keyFile.createStructure(_document));

			Record record = _keyFile.readRecord();
			while (record != null) {

				recordCount++;
				for (int j = 0; j < _keyFile.recordStructure.getLength(); j++) {

					_keyFile.recordStructure.getFieldType(j);

					System.out.print(record.getString(j) + "\t");
				}
				System.out.println();

				record = _keyFile.readRecord();
			}
		} catch (Exception _exception) {

			System.out.println("Tiempo " + (System.currentTimeMillis() - startMillis));
			System.out.println("Tiempo por Registro "
					+ ((float) (recordCount > 0 ? (System.currentTimeMillis() - startMillis) / recordCount : 0)));
			System.out.println("Registro " + recordCount);
			_exception.printStackTrace();

		} finally {

			try {
				_keyFile.close();
			} catch (Exception _exception) {
				_exception.printStackTrace();
			}
		}
	}

	/**
	 * Returns a new record over its own copy of the bytes, or null at end of stream, including
	 * when the stream ends while empty slots are being skipped.
	 */
	public Record readRecord() throws IOException, RecordException {

		boolean _bNullRecord = true;
		boolean _bisNullRecord = true;
		byte[] _aRecord = new byte[recordStructure.getRecordSize()];

		if (isFirstTime()) {
			bufferedInputStream.skip(SKIPBYTES);
			bFirstTime = false;
		}

		// A record is read from the current block only if it ends at or before byte 512. With 50-byte
		// records, slots start at 4, 54, ..., 454, giving ten per block; with 254-byte records, two.
		if (aCurrentBlockByte == null
				|| iPosition + recordStructure.getRecordSize() > BLOCKLSIZE) {
			aCurrentBlockByte = new byte[BLOCKLSIZE];

			if (bufferedInputStream.read(aCurrentBlockByte) == -1)
				return null;
			iPosition = SKIPBYTESBLOCK;
		}

		// A slot is empty when all of its first getKeySize bytes are zero. With a key size of 4,
		// 00 00 00 00 is skipped. An empty slot advances the position and loads the next block
		// once another slot would not fit, so the loop ends only on a non-empty slot or at end of
		// stream.
		do {
			_bNullRecord = true;
			for (int _iIndex = 0; _iIndex < recordStructure.getKeySize(); _iIndex++) {
				if (aCurrentBlockByte[iPosition + _iIndex] != 0) {
					_bNullRecord &= false;
				}
			}
			_bisNullRecord = true;
			if (_bNullRecord == false) {
				_bisNullRecord = false;
				System.arraycopy(aCurrentBlockByte, iPosition, _aRecord, 0,
						recordStructure.getRecordSize());
				iPosition += recordStructure.getRecordSize();
			} else {
				iPosition += recordStructure.getRecordSize();

				if (iPosition + recordStructure.getRecordSize() > BLOCKLSIZE) {
					aCurrentBlockByte = new byte[BLOCKLSIZE];

					if (bufferedInputStream.read(aCurrentBlockByte) == -1) {
						return null;
					}
					iPosition = SKIPBYTESBLOCK;
				}
			}
		} while (_bisNullRecord); // Mientras no sea NULL, continua leyendo.

		Record _record = new FixedRecord(recordStructure.getRecordSize());
		_record.setBytes(_aRecord);
		_record.setStructure(recordStructure);

		return _record;
	}
}
