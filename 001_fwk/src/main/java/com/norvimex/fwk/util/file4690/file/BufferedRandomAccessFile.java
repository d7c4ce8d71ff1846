/*
 * Adds a read buffer on top of RandomAccessFile: reads pull whole blocks from the file into
 * aBuffer and then serve bytes from memory. iFilePointer marks where the current block starts in
 * the file, iPosition marks the next unread byte in the block, and iCount says how many bytes the
 * block holds. The underlying pointer sits at the end of the block, so getFilePointer, seek and
 * skipBytes are overridden to work from the logical position instead.
 */
package com.norvimex.fwk.util.file4690.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends RandomAccessFile
{
    /**
     * Block size used by the constructors that take no size.
     */
    private static int iDefaultBufferSize = 2048;
    protected byte aBuffer[];
    protected int iCount, iPosition;
    protected long iFilePointer = 0;

    public BufferedRandomAccessFile(
        String _nameString,
        String _modeString)
            throws FileNotFoundException, IOException
    {
        this(_nameString, _modeString, iDefaultBufferSize);
    }

    public BufferedRandomAccessFile(
        String _nameString,
        String _modeString,
        int _iSize)
            throws FileNotFoundException, IOException
    {
        super(_nameString, _modeString);

        if (_iSize <= 0)
        {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        aBuffer = new byte[_iSize];
    }

    public BufferedRandomAccessFile(File _file, String _modeString)
            throws IOException
    {
        this(_file.getPath(), _modeString);
    }

    /**
     * Returns the next byte from the buffer. If the buffer is exhausted
     * it is refilled from the file first.
     *
     * @return the byte read, or -1 at end of file
     * @throws IOException
     */
    public int read()
            throws IOException
    {
        if (iPosition >= iCount)
        {
            fillBuffer();

            if (iPosition >= iCount)
            {
                return -1;
            }
        }
        return aBuffer[iPosition++] & 0xFF;
    }

    /**
     * Loads the next block from the underlying file pointer and asks for no more than remains in
     * the file: with 100 bytes left and a 2048-byte buffer it asks for 100. A read error or end of
     * file leaves iCount at 0, which the callers then report as -1.
     */
    private void fillBuffer()
            throws IOException
    {
        iPosition = 0;
        iCount = 0;

        // Recorded before the read moves the underlying pointer, so getFilePointer can add
        // iPosition to it.
        iFilePointer = super.getFilePointer();

        int _iLength = aBuffer.length;

        if (iFilePointer + aBuffer.length > super.length())
        {
            _iLength = (int) (super.length() - iFilePointer);
        }

        int _iCount = 0;

        try
        {
            _iCount = super.read(aBuffer, iPosition, _iLength);
        }
        catch (IOException _exception)
        {
        }

        if (_iCount >= 0)
        {
            iCount = _iCount;
        }
    }

    /**
     * Copies at most the bytes left in the block and refills once if the block is empty; it
     * returns -1 only when the refill brings nothing.
     */
    private int readBytesFromBuffer(byte[] _aByte, int _iOffset, int _iLength)
            throws IOException
    {
        int _iAvailable = iCount - iPosition;
        _iAvailable = iCount - iPosition;

        if (_iAvailable <= 0)
        {
            fillBuffer();
            _iAvailable = iCount - iPosition;

            if (_iAvailable <= 0)
            {
                return -1;
            }
        }

        int _iCount = (_iAvailable < _iLength) ? _iAvailable : _iLength;
        System.arraycopy(aBuffer, iPosition, _aByte, _iOffset, _iCount);
        iPosition += _iCount;

        System.out.println("readBytesFromBuffer "+iPosition);
        return _iCount;
    }

    /**
     * A bad offset or length throws, and a zero length returns 0 without touching the file.
     * Otherwise it keeps pulling blocks until the request is met, so a 100-byte request on a
     * 50-byte buffer takes two blocks. If the file ends partway it returns the short count, and it
     * returns -1 only when nothing was read.
     */
    private int readBytes(byte[] _aByte, int _iOffset, int _iLength)
            throws IOException
    {
        if (_iOffset < 0 || _iOffset > _aByte.length || _iLength < 0
                || _iOffset + _iLength > _aByte.length
                || _iOffset + _iLength < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        else
        if (_iLength == 0)
        {
            return 0;
        }

        int _iCount = readBytesFromBuffer(_aByte, _iOffset, _iLength);

        if (_iCount <= 0)
        {
            return _iCount;
        }

        int _iCount1 = 0;

        while (_iCount < _iLength)
        {
            _iCount1 = readBytesFromBuffer(_aByte, _iOffset + _iCount, _iLength - _iCount);

            if (_iCount1 <= 0)
            {
                break;
            }

            _iCount += _iCount1;
        }
        return _iCount;
    }

    public int read(byte[] _aByte, int _iOffset, int _iLength)
            throws IOException
    {
        return readBytes(_aByte, _iOffset, _iLength);
    }

    public int read(byte[] _aByte)
            throws IOException
    {
        return readBytes(_aByte, 0, _aByte.length);
    }

    /**
     * Skips bytes inside the buffer; if the buffer is empty it seeks
     * in the file instead.
     *
     * @param _iIndex number of bytes to skip
     * @return number of bytes skipped
     * @throws IOException
     */
    public int skipBytes(int _iIndex)
            throws IOException
    {
        long _iAvailable = iCount - iPosition;

        if (_iIndex <= 0)
        {
            return 0;
        }

        // With nothing buffered it seeks, clamped to the file length, and returns the distance
        // actually moved; the overridden seek also refills the buffer.
        if (_iAvailable <= 0)
        {
            // Nothing buffered: seek directly, bounded by the file length
            long _iPosition = getFilePointer();
            long _iLength = length();
            long _iNewPosition = _iPosition + _iIndex;

            if (_iNewPosition > _iLength)
            {
                _iNewPosition = _iLength;
            }
            seek(_iNewPosition);
            return (int) (_iNewPosition - _iPosition);
        }
        // Otherwise it moves only within the block: with 10 bytes buffered, a request for 25 skips
        // 10, and callers must loop for the rest.
        long _iSkipped = (_iAvailable < _iIndex) ? _iAvailable : _iIndex;
        iPosition = (int) (iPosition + _iSkipped);
        return (int) _iSkipped;
    }

    /**
     * Moves the underlying file and reloads the block from there, so the next read returns the
     * byte at _iPosition and getFilePointer reports _iPosition.
     */
    public void seek(long _iPosition)
            throws IOException
    {
        long _iAvailable = iCount - iPosition;
        super.seek(_iPosition);
        fillBuffer();
    }

    /**
     * Logical position: the start of the buffered block plus the bytes already consumed from it.
     */
    public long getFilePointer()
            throws IOException
    {
        return (iFilePointer + iPosition);
    }

    /**
     * Demonstration that opens buffer.txt with a 50-byte buffer, seeks to offset 90 and prints
     * each byte as a character.
     */
    public static void main(String[] _aArgumentString)
            throws Exception
    {
        BufferedRandomAccessFile _bufferedRandomAccessFile = new
                BufferedRandomAccessFile("buffer.txt", "r", 50);
        _bufferedRandomAccessFile.seek(90);

        while (true)
        {
            int _iByte = _bufferedRandomAccessFile.read();
            System.out.print((char) _iByte);

            while (_iByte == -1)
            {
                _iByte = _bufferedRandomAccessFile.read();
            }
        }
    }
}
