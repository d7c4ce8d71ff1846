package com.norvimex.fwk.util.file4690.file;

import com.norvimex.fwk.util.file4690.xml.NonValidatingDOMParser;
import com.norvimex.fwk.util.file4690.xml.DOMParserWrapper;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * Base for record-oriented file readers. Subclasses read records, close the file, and build the
 * RecordStructure from a parsed XML document.
 */
public abstract class AbstractFile
{
    protected RecordStructure recordStructure = null;

    /**
     * Lee un registro del archivo.
     * @return Record
     */
    public abstract Record readRecord() throws IOException, RecordException;

    /**
     * Cierra el archivo.
     */
    public abstract void close() throws Exception;

    /**
     * Crea la estructura (RecordStructure) del archivo parser.
     * @param _anyDocument
     * @return RecordStruture Estructura con el formato del archivo.
     */
    public abstract RecordStructure createStructure(Document _anyDocument)
        throws Exception;

    /**
     * Carga el documento a parsear.
     * @param _uriString
     * @return Document
     */
    public Document getDocument(String _uriString) throws Exception
    {
        // Each call creates a new parser, so no parser state is shared between documents.
        DOMParserWrapper domParser = new NonValidatingDOMParser();
        return domParser.parse(_uriString);
    }

    /**
     * Obtiene la estructura.
     * @return RecordStructure
     */
    public RecordStructure getRecordStructure()
    {
        return recordStructure;
    }

    /**
     * Establece la estructura que debe contar el archivo a parsear.
     * @param _recordStructure
     */
    public void setStructure(RecordStructure _recordStructure)
    {
        recordStructure = _recordStructure;
    }

    /**
     * Grows a record buffer to (length + 1) * 2 and keeps the existing bytes at the same indexes.
     * For example, 10 bytes become 22, and an empty array becomes 2.
     */
    protected byte[] expandCapacity(byte[] _aRecord, int _iPosition)
    {
        int _iNewCapacity = (_aRecord.length + 1) * 2;
        byte[] _aNewRecord = new byte[_iNewCapacity];
        System.
            arraycopy(_aRecord, 0, _aNewRecord, 0, _aRecord.length);
        return _aNewRecord;
    }

    // Parches
    protected boolean bSleep = false;

    public void setBSleep(boolean newBSleep) {
        bSleep = newBSleep;
    }
}
