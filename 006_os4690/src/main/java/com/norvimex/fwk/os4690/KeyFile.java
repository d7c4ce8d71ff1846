/*
 * Wraps one keyed file for record reads and writes, choosing between KeyedFile and the KeyFileStd
 * substitute according to is4690File, with parallel private methods for each backend. The file is
 * opened lazily by the first call that needs it. Opening caches the record and key lengths in
 * recLen and keyLen for later calls. Errors become FileManager RC_ codes. On the KeyedFile
 * backend, reads and writes that fail with either of two specific return codes close the file and
 * retry once. Public methods are synchronized, and the private helpers run under that lock because
 * only public methods call them.
 */
package com.norvimex.fwk.os4690;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.KeyedFile;
import com.norvimex.fwk.os4690.tools.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyFile extends OS4690File {
  static Logger logger = LoggerFactory.getLogger(KeyFile.class);
  /**
   * Null while closed; open() and the lazy paths fill it, as stdOpen does for stdFile.
   */
  KeyedFile file = null;
  KeyFileStd stdFile = null;
  public KeyFile(FileDescription fd) {
    super(fd);
  }

  //  APIS ---------------------------------------------------------------------------------
  public synchronized int close() {
    // Calls closeFull and clears file, so closing a file that is not open still returns RC_OK; a
    // failing closeFull leaves file set and returns RC_CLOSE_ERROR.
    if (!is4690File) return stdClose();
    try {
      if (file != null) {
        file.closeFull();
      }
      file = null;
      logger.debug(id + "CLOSED!");
      return FileManager.RC_OK;
    } catch (Exception e) {
      logger.warn(id + "Close error", e);
      return FileManager.RC_CLOSE_ERROR;
    }
  }

  //  APIS ---------------------------------------------------------------------------------
  public synchronized int open() {
    // Reopening closes the current handle first and gives up with that error if the close fails.
    // Mode "r" opens read-only, and every other mode opens read-write.
    if (!is4690File) return stdOpen();
    int rc;
    String name = fileDescription.name + fileDescription.suffix;
    try {
      if (file != null) {
        rc = close();
        if (rc != FileManager.RC_OK) return rc;
      }
      if ("r".equals(fileDescription.mode)) {
        file = new KeyedFile(name, "r", 16);
      } else {
        file = new KeyedFile(name, "rw", 16);
      }
      // These cached lengths are what getRecordLength, getKeyLength and writeRecordWithLock rely
      // on.
      this.recLen = file.getRecordSize();
      this.keyLen = file.getKeyLength();
      logger.debug(id + "OPENED! recLen=" + this.recLen + " keyLen=" + this.keyLen);
      return FileManager.RC_OK;
    } catch (FlexosException ex) {
      // low 16 bits of the return code tell a missing file
      if ((ex.getReturnCode() & 0xFFFF) == 0x4010) {
        logger.warn(id + "not exist");
        return FileManager.RC_NO_FILE;
      } else {
        logger.warn(id + "Open Error", ex);
        rc = FileManager.RC_OPEN_ERROR;
      }
    } catch (Exception ex) {
      logger.warn(id + "Open error", ex);
      rc = FileManager.RC_OPEN_ERROR;
    }
    // Other open failures release any handle created before the error; the missing-file case has
    // already returned.
    if (file != null) close();
    return rc;
  }

  //  APIS ---------------------------------------------------------------------------------
  public synchronized int getRecordLength() {
    // Opens on demand so the length is known; a failed open returns its negative RC_ code instead
    // of a length.
    if (!is4690File) {
      if (stdFile == null) {
        int rc = stdOpen();
        if (rc < 0) return rc;
      }
      return this.recLen;
    }
    if (file == null) {
      int rc = open();
      if (rc < 0) return rc;
    }
    return this.recLen;
  }

  //  APIS ---------------------------------------------------------------------------------
  public synchronized int getKeyLength() {
    // Same lazy open as getRecordLength, returning keyLen.
    if (!is4690File) {
      if (stdFile == null) {
        int rc = stdOpen();
        if (rc < 0) return rc;
      }
      return this.keyLen;
    }
    if (file == null) {
      int rc = open();
      if (rc < 0) return rc;
    }
    return this.keyLen;
  }

  //  APIS ---------------------------------------------------------------------------------
  public synchronized int readRecord(byte[] record) {
    return readRecord(record, 0);
  }
  /**
   * Reads the record whose key is at the start of record into the same buffer and returns the byte
   * count; lockMode 1 is logged as a locking read.
   */
  private int readRecord(byte[] record, int lockMode) {
    if (!is4690File) return stdReadRecord(record, lockMode);
    int num = 0;
    int rc;
    while (true) {
      try {

        if (file == null) {
          rc = open();
          if (rc != FileManager.RC_OK) return rc;
        }
        rc = file.read(record, lockMode);
        logger.debug(id + "read(" + "lock=" + (lockMode==1)+ "):" + Utils.buffToHex(record, 0, rc));
        return rc;
      } catch (FlexosException ex) {
        rc = ex.getReturnCode();
        // Retry trace: num starts at 0. The first failure with one of these two codes sets num to
        // 1, closes, and loops so the file is reopened and the read is tried again. A second such
        // failure sets num to 2, closes, and returns RC_READ_ERROR, or the close error if closing
        // failed.
        if (num < 2 && ((rc == -2131556624) || (rc == -2147467257))) {
          logger.info(id + "was restricted, re-open...", ex);
          num++;
          rc = close();
          if (num < 2 && (rc == 0 || (rc == -2131556624) || (rc == -2147467257))) continue;
          return rc != 0 ? rc : FileManager.RC_READ_ERROR;
        }

        // This code is reported as RC_NO_RECORD, and any other failure as RC_READ_ERROR.
        if (rc == -2131556664) {
          logger.info(id + "key=" + Utils.buffToHex(record, 0, keyLen) + " not found!");
          return FileManager.RC_NO_RECORD;
        }
        logger.info(id + "key=" + Utils.buffToHex(record, 0, keyLen) + " read error!", ex);
        return FileManager.RC_READ_ERROR;
      } catch (Exception ex) {
        logger.info(id + "key=" + Utils.buffToHex(record, 0, keyLen) + " read error!", ex);
        return FileManager.RC_READ_ERROR;
      }
    }
  }

  //  APIS ---------------------------------------------------------------------------------
  public synchronized int writeRecord(byte[] record) {
    return writeRecord(record, 0);
  }

  /**
   * Copies the first keyLen bytes of record into data, reads the stored record into data with lock
   * mode 1, and compares recLen bytes of it with key. If they differ, data is written back with
   * mode 1 and RC_RETRY_OPERATION is returned; if they match, record is written with mode 1. A
   * read that does not return recLen bytes returns its own code.
   */
  public synchronized int writeRecordWithLock(byte [] key, byte[] record, byte[] data) {
    int rc = getKeyLength();    // opens the file, so that keyLen and recLen are known
    if (rc < 0) return rc;
    System.arraycopy(record, 0, data, 0, keyLen);
    rc = readRecord(data, 1);
    if (rc == this.recLen) {
      if (!Utils.buffCompare(data, 0, key, 0, this.recLen)) {
              rc = writeRecord(data, 1);
              rc = FileManager.RC_RETRY_OPERATION;
      } else {
        rc = writeRecord(record, 1);
      }
    }
    return rc;
  }

  /**
   * Follows the same retry rules as the read path, with RC_WRITE_ERROR as the fallback and no
   * not-found case; lockMode 1 is logged as unlock.
   */
  private int writeRecord(byte[] record, int lockMode) {
    if (!is4690File) return stdWriteRecord(record, lockMode);
    int num = 0;
    int rc;
    while (true) {
      try {
        if (file == null) {
          rc = open();
          if (rc != FileManager.RC_OK) return rc;
        }
        rc = file.write(record, lockMode, 0);
        logger.debug(id + "write(" + "unlock=" + (lockMode==1) + "):" + Utils.buffToHex(record, 0, rc));
        return rc;
      } catch (FlexosException ex) {
        rc = ex.getReturnCode();
        if (num < 2 && ((rc == -2131556624) || (rc == -2147467257))) {
          logger.info(id + "was restricted, re-open...", ex);
          num++;
          rc = close();
          if (num < 2 && (rc == 0 || (rc == -2131556624) || (rc == -2147467257))) continue;
          return rc != 0 ? rc : FileManager.RC_WRITE_ERROR;
        }
        logger.info(id + "key=" + Utils.buffToHex(record, 0, keyLen) + " write error!", ex);
        return FileManager.RC_WRITE_ERROR;
      } catch (Exception ex) {
        logger.info(id + "key=" + Utils.buffToHex(record, 0, keyLen) + " write error!", ex);
        return FileManager.RC_WRITE_ERROR;
      }
    }
  }
  private int stdClose() {
    try {
      if (stdFile != null) {
        stdFile.closeFull();
      }
      stdFile = null;
      logger.debug(id + "CLOSED!");
      return FileManager.RC_OK;
    } catch (Exception e) {
      logger.warn(id + "Close error", e);
      return FileManager.RC_CLOSE_ERROR;
    }
  }
  /**
   * KeyFileStd reports a missing file through the exception message NF, which maps to RC_NO_FILE.
   */
  private int stdOpen() {
    int rc;
    String name = fileDescription.name + fileDescription.suffix;
    try {
      if (stdFile != null) {
        rc = stdClose();
        if (rc != FileManager.RC_OK) return rc;
      }
      if ("r".equals(fileDescription.mode)) {
        stdFile = new KeyFileStd(name, "r");
      } else {
        stdFile = new KeyFileStd(name, "rw");
      }
      this.recLen = stdFile.getRecordSize();
      this.keyLen = stdFile.getKeyLength();
      logger.debug(id + "OPENED! recLen=" + this.recLen + " keyLen=" + this.keyLen);
      return FileManager.RC_OK;
    } catch (Exception ex) {
      if ("NF".equals(ex.getMessage())) {
        logger.warn(id + "not exist");
        return FileManager.RC_NO_FILE;
      } else {
        logger.warn(id + "Open Error", ex);
        rc = FileManager.RC_OPEN_ERROR;
      }
    }
    if (stdFile != null) stdClose();
    return rc;
  }

  /**
   * Has no retry; an exception with message NR means a missing key and maps to RC_NO_RECORD.
   */
  private int stdReadRecord(byte[] record, int lockMode) {
    int rc;
    try {

      if (stdFile == null) {
        rc = stdOpen();
        if (rc != FileManager.RC_OK) return rc;
      }
      rc = stdFile.read(record, lockMode);
      logger.debug(id + "read(" + "lock=" + (lockMode==1) + "):" + Utils.buffToHex(record, 0, rc));
      return rc;
    } catch (Exception ex) {
      if ("NR".equals(ex.getMessage())) {
        logger.info(id + "key=" + Utils.buffToHex(record, 0, keyLen) + " not found!");
        return FileManager.RC_NO_RECORD;
      }
      logger.info(id + "key=" + Utils.buffToHex(record, 0, keyLen) + " read error!", ex);
      return FileManager.RC_READ_ERROR;
    }
  }

  /**
   * Any exception here is reported as RC_WRITE_ERROR, with no retry.
   */
  private int stdWriteRecord(byte[] record, int lockMode) {
    int rc;
    try {
      if (stdFile == null) {
        rc = stdOpen();
        if (rc != FileManager.RC_OK) return rc;
      }
      rc = stdFile.write(record, lockMode);
      logger.debug(id + "write(" + "unlock=" + (lockMode==1) + "):" + Utils.buffToHex(record, 0, rc));
      return rc;
    } catch (Exception ex) {
      logger.info(id + "key=" + Utils.buffToHex(record, 0, keyLen) + " write error!", ex);
      return FileManager.RC_WRITE_ERROR;
    }
  }
}
