package com.norvimex.fwk.util.file4690.file;

import java.io.IOException;

import org.w3c.dom.Document;

/**
    This class acts as an wraper for the Store the records of the SearchFile Classes.

 *
 */
public class SearchFile extends AbstractFile {

    protected int iPosition = 0;
    protected String fileString = "";
    protected AbstractFile abstractFile = null;
    protected RecordStructure compareRecordStructure = null;
    protected Record compareRecord = null;

    /**SkipBytes in one file*/
    public final static int SKIPBYTES = 512;
    /**Texts Size*/
    public final static int BLOCKLSIZE = 512;
    /**Block to Skip*/
    public final static int SKIPBYTESBLOCK = 4;

    /**Default Name of the Parser*/
    private static final String DEFAULT_PARSER_NAME = "dom.wrappers.DOMParser";

    /**Archivo donde se obtiene la estructura de los registros*/
    public static String structureFileString = "Structure.xml";
    // ------------------------------------------------------------------------
    //                       PUBLIC METHODS
    // ------------------------------------------------------------------------

    /**
    *
    * This is the constructus file.
    *
    */
    public SearchFile(AbstractFile _abstractFile) throws IOException {
        super();

        abstractFile = _abstractFile;

    }

    /**
    * This function close the opened file.
    */
    public void close() throws Exception {
        abstractFile.close();
    }

    /**
     * Compares only as many bytes as the compare array holds. The result is the difference of the
     * first differing signed bytes, for example 'B' (66) minus 'C' (67) gives -1. If no bytes
     * differ, the result is 0.
     */
    public int compareTo(byte[] _aByte, byte[] _aCompareRecord) {
        int _iLength = _aCompareRecord.length;

        for (int _iIndex = 0; _iIndex < _iLength; _iIndex++) {
            try {

                // A zero byte in the compare value works as a wildcard, so positions left unset in
                // the filter match any record byte.
                if (_aCompareRecord[_iIndex] == 0) {

                    continue;
                }

                // A zero byte in the record also matches whatever the compare value holds at that
                // position.
                if (_aByte[_iIndex] == 0) {

                    continue;
                }

                if (_aByte[_iIndex] != _aCompareRecord[_iIndex]) {

                    return (_aByte[_iIndex] - _aCompareRecord[_iIndex]);
                }
            } catch (Exception _exception) {
                // A record array shorter than the compare array, or a null array, ends here as -1,
                // so the record counts as not matching.
                return -1;
            }
        }

        return 0;
    }

    /**
    * This function create the compare Record Structure.
    *
    * @param _aString Array of String with fields Names by filters the file.
    *
    */
    public void createCompareStructure(String[] _aString) throws Exception {
        // The file structure must already be set through setStructure, because the compare
        // structure copies its record and key sizes.
        RecordStructure _recordStructure = getRecordStructure();
        compareRecordStructure = new RecordStructure(_recordStructure.getRecordSize(), _recordStructure.getKeySize());

        // A compare record set earlier, for example through setCompareRecord, is kept and only
        // resized to the file's record size.
        if (compareRecord == null) {
            compareRecord = new FixedRecord(0);
        }

        compareRecord.setSize(_recordStructure.getRecordSize());

        int _iLength = _aString.length;
        int _iIndex = 0;

        for (_iIndex = 0; _iIndex < _iLength; _iIndex++) {
            // The order of the names fixes the field indices that setParameters later fills, one
            // value per name.
            compareRecordStructure.addField(_recordStructure.getField(_aString[_iIndex]));
        }

        compareRecord.setStructure(compareRecordStructure);
    }

    /**
     * This function create a Record Structure with fields defined in the xml Document.
     * @param _document Document with Record Structure.
     * @return Structure Record
     * @exception Exception When the structure cannot be created.
     */
    public RecordStructure createStructure(Document _document) throws Exception {
        return abstractFile.createStructure(_document);
    }

    /**
    * This function returns the record to compare..
    * @return Field compare.
    */
    public Record getCompareRecord() {
        return compareRecord;
    }

    /**
    * This function returns the structure to compare.
    */
    public RecordStructure getCompareRecordStructure() {
        return compareRecordStructure;
    }

    public RecordStructure getRecordStructure() {
        return abstractFile.getRecordStructure();
    }


    public static void main(String[] args) {

        int _iMaxLength = 100000;

        String _fileDestinationString = "c:\\doc\\sucesion_real";

        String _fileSourceString = "c:\\doc\\sucesion_real";

        try {
            // The first command line argument, when given, replaces the default source path.
            _fileSourceString = args[0];
        } catch (Exception _exception) {
        }

        System.out.println("File Source: " + _fileSourceString);

        SearchFile _searchFile = null;
        KeyFile _keyFile = null;

        long startTime = System.currentTimeMillis();

        int recordCount = 0;

        try {
            _searchFile = new SearchFile(new KeyFile(_fileSourceString));

            // Create Structure.
            Document _document = _searchFile.getDocument("structure.xml");
            _searchFile.setStructure(_searchFile.createStructure(_document));

            // Create CompareRecord
            _searchFile.compareRecord = new FixedRecord(72);

            _searchFile.getRecordStructure();

            String[] _aString = { "OPERNAME" };
            Types[] _aTypes = {
                    new StringType("prueba")
                };

            _searchFile.createCompareStructure(_aString);
            _searchFile.setParameters(_aTypes);

            Record record = _searchFile.readRecord();

            while (record != null) {

                while (record != null) {
                    recordCount++;

                    for (int j = 0; j < _searchFile.getRecordStructure().getLength(); j++) {

                        _searchFile.getRecordStructure().getFieldType(j);
                        System.out.print(record.getString(j) + "\t");
                    }

                    System.out.println();
                    record = _searchFile.readRecord();
                }

                _aTypes[0] = new StringType("0");
                _searchFile.setParameters(_aTypes);
                System.out.println("The End.");
            }
        } catch (Exception _exception) {
            _exception.printStackTrace();
            System.out.println("Tiempo " + (System.currentTimeMillis() - startTime));

            System.out.println("Tiempo por Registro " + ((float) (System.currentTimeMillis() - startTime) / recordCount));
            System.out.println("Registro " + recordCount);
            _exception.printStackTrace();
        } finally {
            try {
                _searchFile.close();
            } catch (Exception _exception) {
                _exception.printStackTrace();
            }
        }

    }

    /*
     * Read the next record that matches the compare record.
     *
     * @exception IOException
     * @return Record.
     */
    public Record readRecord() throws IOException, RecordException {
        boolean _bEquals = false;
        Record _record = null;

        while (!_bEquals) {
            // Keeps reading from the wrapped file until a record matches every compare field. It
            // returns null once the wrapped file has no more records.
            _record = abstractFile.readRecord();

            // With no compare structure, no filter is applied and every record is returned.
            if (compareRecordStructure == null) {

                return _record;
            }

            if (_record == null) {

                return _record;
            }

            _bEquals = true;

            Field _field = null;
            int _iLength = compareRecordStructure.getLength();
            int _iIndex = 0;
            byte[] _aRecordByte = null;
            byte[] _aCompareRecordByte = null;

            for (_iIndex = 0; _iIndex < _iLength; _iIndex++) {
                _field = compareRecordStructure.getField(_iIndex);
                _field.getType();

                // Both byte arrays come from the same field, so the record and the filter are
                // compared at the same offset and length.
                _aRecordByte = _record.getArrayByte(_field);
                _aCompareRecordByte = compareRecord.getArrayByte(_field);

                if (compareTo(_aRecordByte, _aCompareRecordByte) != 0) {
                    _bEquals = false;

                    break;
                }

                _bEquals &= true;
            }
        }

        if (_bEquals) {

            return _record;
        } else {

            return null;
        }
    }

    /**
    * This function set the record to compare.
    * @param newCompareRecord Record to compare.
    */
    public void setCompareRecord(Record newCompareRecord) {
        compareRecord = newCompareRecord;
    }

    /**
    * This function set the Parameters to find.
    * @param _aTypes Values Filter Array.
    * @exception Exception.
    */
    public void setParameters(Types[] _aTypes) throws Exception {
        // Value i goes into compare field i. The array needs at least as many entries as field
        // names given to createCompareStructure, and that method must run first.
        RecordStructure _recordStructure = getCompareRecordStructure();
        int _iLength = _recordStructure.getLength();

        for (int _iIndex = 0; _iIndex < _iLength; _iIndex++) {
            compareRecord.setValue(_iIndex, _aTypes[_iIndex]);
        }
    }

    /**
    * This function set the file structure.
    * @param recordStructure Structure of the file.
    */
    public void setStructure(RecordStructure recordStructure) {
        abstractFile.setStructure(recordStructure);
    }
}
