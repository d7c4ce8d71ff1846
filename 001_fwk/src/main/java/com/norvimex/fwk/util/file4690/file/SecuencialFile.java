package com.norvimex.fwk.util.file4690.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;

/**
    This class acts as an wraper for the read Secuencial File.

 *
 */
public class SecuencialFile extends AbstractFile {

    /**Store the Reader Interface String.*/
    protected BufferedInputStream bufferedInputStream = null;

    /**Store the Writer Interface String */
    protected BufferedOutputStream bufferedOutputStream = null;
    protected int iRecordSize = 0;
    protected byte[] aRecord = null;

    /**Position that se is reading in the String.*/
    protected int iPosition = 0;

    /**The string of the file.*/
    protected String fileString = "";

    /**Indicate if the Interface make a wait or not with te EOF.*/
    protected boolean bSleep = false;

    /**Lock Object Buffer.*/
    private Object lockObject = new Object();

    /**Texts Size*/
    public final static int BLOCKLSIZE = 512;

    /**Default linelength*/
    public final static int DEFAULTLINELENGTH = 80;

    /**Default time sleep between read.*/
    public final static int TIMESLEEP = 100;

    /**Default Name of the Parser*/
    private static final String DEFAULT_PARSER_NAME = "dom.wrappers.DOMParser";

    /**Archivo donde se obtiene la estructura de los registros*/
    public static String structureFileString = "structure.xml";

    public SecuencialFile(File _file) throws IOException {
        this(_file, "r");
    }

    public SecuencialFile(String _string) throws IOException {
        this(new File(_string), "r");
    }

    public SecuencialFile(String _string, String _modeString) throws IOException {
        this(new File(_string), _modeString);
    }

    /**
     * Exactly one stream is opened. A mode containing "w" opens the file for writing, and any
     * other mode opens it for reading.
     */
    public SecuencialFile(File _file, String _modeString) throws IOException {
        this(_file, _modeString, null);
    }

    // ------------------------------------------------------------------------
    //                       PUBLIC METHODS
    // ------------------------------------------------------------------------

    /**
    *
    * This is the constructus file.
    *
    */
    public SecuencialFile(String _fileString, String _modeString, String _idString) throws IOException {
        this(new File(_fileString), _modeString, _idString);
    }

    /**
    *
    * This is the constructus file.
    *
    */
    public SecuencialFile(File _file, String _modeString, String _idString) throws IOException {
        super();

        try {

            if (_modeString.indexOf("w") != -1) {
                this.bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(_file));
            } else {
                this.bufferedInputStream = new BufferedInputStream(new FileInputStream(_file));
            }

            // Without an id, the id becomes the file name after the last separator, for example
            // "ticket.txt". A path with no separator is kept whole, since lastIndexOf gives -1 and
            // substring starts at 0.
            if (_idString == null || _idString.trim().length() == 0) {
                _idString = _file.toString();

                String _fileSeparator = System.getProperty("file.separator");

                int _iPosition = _idString.lastIndexOf(_fileSeparator);
                _idString = _idString.substring(_iPosition + 1);
            }

            // This id is passed to createDynamicStructure to pick the record layout from the XML
            // document.
            this.fileString = _idString;
        } catch (IOException _ioException) {
            _ioException.printStackTrace();

            throw _ioException;
        }
    }

    /**
    * This function close the opened file.
    */
    public void close() throws IOException {
        // Closes whichever of the two streams was opened; the other one is null.
        try {

            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }

            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        } catch (IOException _ioException) {

            throw _ioException;
        }
    }

    /**
     * This function create a Record Structure with fields defined in the xml Document.
     * @param _document Document with Record Structure.
     * @return Structure Record
     * @exception Exception When the structure cannot be created.
     */
    public RecordStructure createStructure(Document _document) throws Exception {
        System.out.println("fileString" + fileString);
        this.recordStructure = RecordStructure.createDynamicStructure(_document, fileString);

        return recordStructure;
    }

    /**
     * Doubles after adding one, so an 80-byte buffer grows to 162. Only the first iPosition bytes
     * are copied, so iPosition must count the filled bytes.
     */
    private byte[] expandCapacity(byte[] _aRecord) {

        // add one for the growCapacity and double to avoid too much growing
        int _iNewCapacity = (_aRecord.length + 1) * 2;

        byte[] _aNewRecord = new byte[_iNewCapacity];
        System.arraycopy(_aRecord, 0, _aNewRecord, 0, this.iPosition);

        return _aNewRecord;
    }

    public boolean isBSleep() {

        return bSleep;
    }

    public static void main(String[] args) {

        int _iMaxLength = 100000;

        String _fileDestinationString = "c:\\doc\\sucesion_real";

        String _fileSourceString = "c:\\trabajos\\ticket.txt";

        try {
            _fileSourceString = args[0];
        } catch (Exception _exception) {
        }

        System.out.println("File Source: " + _fileSourceString);

        SecuencialFile _secuencialFile = null;
        Record record = null;
        long p = 0;
        int i = 0;

        try {
            _secuencialFile = new SecuencialFile(_fileSourceString);

            // Create Structure.
            Document _document = _secuencialFile.getDocument(structureFileString);
            _secuencialFile.setStructure(_secuencialFile.createStructure(_document));

            p = System.currentTimeMillis();

            record = _secuencialFile.readRecord();
            while (record != null) {
                i++;


                for (int j = 0; j < _secuencialFile.recordStructure.getLength(); j++) {

                    System.out.print(record.getString(j) + "\t");
                }

                System.out.println();
                record = _secuencialFile.readRecord();
            }
        } catch (Exception _exception) {
            System.out.println("Tiempo " + (System.currentTimeMillis() - p));

            System.out.println("Tiempo por Registro " + ((float) (System.currentTimeMillis() - p) / i));
            System.out.println("Registro " + i);
            _exception.printStackTrace();
        } finally {
            try {
                _secuencialFile.close();
            } catch (Exception _exception) {
                _exception.printStackTrace();
            }
        }

    }

    /**
     * Read array read.
     *
     * @aByte Value of the bytes to read.
     */
    protected void read(byte[] _aByte) throws IOException {
        bufferedInputStream.read(_aByte);
    }

    /**
     * Read array read.
     *
     * @aByte Value of the bytes to read.
     * @ipos Start the read.
     * @ilen Number of the bytes to read.
     */
    protected void read(byte[] _aByte, int _iOffset, int _iLength) throws IOException {
        bufferedInputStream.read(_aByte, _iOffset, _iLength);
    }

    /*
     * Read the next line of the file as a record.
     *
     * @exception IOException
     * @return Record, or null at the end of the file.
     */
    public Record readRecord() throws IOException, RecordException {

        boolean _bNullRecord = true;
        boolean _bisNullRecord = true;

        // Lines start in an 80-byte buffer that grows as needed, so longer lines are still read
        // whole.
        byte[] _aRecord = new byte[DEFAULTLINELENGTH];

        int _iChar = 0;
        this.iPosition = 0;

        for (_iChar = bufferedInputStream.read(); _iChar != -1; _iChar = bufferedInputStream.read()) {
            // In sleep mode this blocks until more data is available, so reading can follow a file
            // that is still being written.
            sleep();

            // The newline ends the record and is not stored. Any other byte, including a carriage
            // return, stays in the record.
            if ((char) _iChar == '\n') {

                break;
            }

            // The buffer grows before the store, so the index always fits.
            if (iPosition >= _aRecord.length) {
                _aRecord = expandCapacity(_aRecord);
            }

            _aRecord[this.iPosition] = (byte) _iChar;
            this.iPosition++;

        }

        // End of stream returns null only when no byte was read; a last line without a newline
        // still becomes a record.
        if (_iChar == -1 && this.iPosition == 0) {

            return null;
        }

        // Trims the buffer to the exact line length before it becomes the record's bytes.
        byte[] _aReturnRecord = new byte[this.iPosition];
        System.arraycopy(_aRecord, 0, _aReturnRecord, 0, this.iPosition);

        // Begin Do the Record
        Record _record = null;

        // A record size of 0 in the structure selects delimited records; any other size selects
        // fixed records of that size. A structure must be set first.
        if (recordStructure.getRecordSize() == 0) {
            _record = new DelimitedRecord(0);
        } else {
            _record = new FixedRecord(recordStructure.getRecordSize());
        }

        _record.setBytes(_aReturnRecord);
        _record.setStructure(recordStructure);

        // End Do Record.
        return _record;
    }

    /*
     * Write the record bytes to the file.
     *
     * @param record.
     * @exception IOException, RecordException when is not acepted strucuture in the record
     *
     */
    public void writeRecord(Record _record) throws IOException, RecordException {

        // Writes the record bytes as they are, with no line separator added. The buffered stream
        // holds the data until it is flushed or closed.
        byte[] _aByte = _record.getByte();

        bufferedOutputStream.write(_aByte);
    }

    public void setBSleep(boolean newBSleep) {
        bSleep = newBSleep;
    }

    /**
     * Polls every TIMESLEEP (100 ms) while no bytes are available. An interruption is printed, ends
     * the wait and keeps the thread's interrupt status; an I/O error is printed and reading continues.
     */
    protected void sleep() {

        if (bSleep) {
            try {

                while (bufferedInputStream.available() == 0) {
                    Thread.currentThread();
                    Thread.sleep(TIMESLEEP);
                }
            } catch (Exception _exception) {
                if (_exception instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                _exception.printStackTrace();
            }
        }
    }
}
