/*
 * Reads and writes byte ranges of one file, either through the 4690 POSFile API or, when the
 * inherited is4690File flag is false, through java.io.RandomAccessFile. Each public method checks
 * that flag first and hands off to its private std counterpart, so an instance only ever uses one
 * of the two handles. read and write open the file lazily when the handle is null, and create
 * leaves a freshly created file open for them. Failures are logged and returned as FileManager RC
 * codes instead of thrown, and every public method is synchronized on the instance so threads
 * share one handle.
 */
package com.norvimex.fwk.os4690;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.POSFile;
import com.norvimex.fwk.os4690.tools.Utils;

import java.io.File;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinaryFile extends OS4690File {

	static Logger logger = LoggerFactory.getLogger(BinaryFile.class);
	/**
	 * 4690 handle; null means closed, and read or write will reopen it on demand.
	 */
	POSFile file;
	/**
	 * Handle used in standard Java mode, with the same null-means-closed rule.
	 */
	RandomAccessFile stdFile;

	public BinaryFile(FileDescription fileDescription) {
		super(fileDescription);
	}

	@Override
	synchronized public int close() {
		if (!is4690File)
			return stdClose();
		// If closeFull throws, file keeps its old reference and RC_CLOSE_ERROR is returned.
		try {
			if (file != null)
				file.closeFull();
			file = null;
			logger.debug(id + "CLOSED!");
			return 0;
		} catch (Exception ex) {
			logger.warn(id + "Close error", ex);
			return FileManager.RC_CLOSE_ERROR;
		}
	}

	@Override
	synchronized public int open() {
		if (!is4690File)
			return stdOpen();
		// The suffix defaults to an empty string, so without one the path is just the name.
		String name = fileDescription.name + fileDescription.suffix;
		try {
			// An open handle is closed before reopening; if that close fails, open gives up and
			// returns the close code.
			if (file != null) {
				int rc = close();
				if (rc != 0)
					return rc;
			}

			// Only mode "r" opens read-only; any other mode value, including null, opens
			// read/write.
			if (FileDescription.MODE_READ.equals(fileDescription.mode))
				file = new POSFile(name, FileDescription.MODE_READ, 16);
			else
				file = new POSFile(name, FileDescription.MODE_READ_WRITE, 16);
			logger.debug(id + "OPENED!");
			return 0;
		} catch (FlexosException ex) {
			// Only the low 16 bits of the return code are compared; this one code maps to
			// RC_NO_FILE, and every other failure ends as RC_OPEN_ERROR.
			if ((ex.getReturnCode() & 0xFFFF) == 0x00004010) {
				logger.warn(id + "not exist");
				return FileManager.RC_NO_FILE;
			} else
				logger.warn(id + "Open Error", ex);
		} catch (Exception ex) {
			logger.warn(id + "Open error", ex);
		}
		if (file != null)
			close();
		return FileManager.RC_OPEN_ERROR;
	}

	synchronized public int create(int distrib) {
		if (!is4690File)
			return stdCreate();
		String name = fileDescription.name + fileDescription.suffix;
		// The distribution code is checked before any existing file is touched, so an invalid
		// request deletes nothing.
		if (!FileDescription.isValidDistrib(distrib)) {
			logger.info(id + "Invalid distribution type: " + distrib);
			return FileManager.RC_INVALID_REQ;
		}

		try {
			if (file != null) {
				int rc = close();
				if (rc != 0)
					return rc;
			}
			// ExtendedFile picks the 4690 or the java.io file class for the existence check and
			// delete, and an existing file is always removed before recreation.
			ExtendedFile ef = new ExtendedFile(name);
			if (ef.exists()) {
				if (!ef.delete()) {
					logger.warn(id + "*** CANT DELETE! ***");
					return FileManager.RC_CREATE_ERROR;
				}
				logger.debug(id + "DELETED!");
			}
			logger.debug(id + "create " + name + " :" + fileDescription.mode);
			if (distrib == FileDescription.DISTRIB_LOCAL)
				file = new POSFile(name, FileDescription.MODE_READ_WRITE, 16, 0);
			else {
				// mirrored files keep type 16, compound files use type 32; close-time distribution uses mode 1
				short distribType = 16;
				byte distribMode = 2;
				// Worked through: MIRRORED_UPDATE 2 gives type 16 mode 2, MIRRORED_CLOSE 3 gives
				// 16 and 1, COMPOUND_UPDATE 4 gives 32 and 2, COMPOUND_CLOSE 5 gives 32 and 1.
				if (distrib == FileDescription.DISTRIB_MIRRORED_CLOSE)
					distribMode = 1;
				else if (distrib > FileDescription.DISTRIB_MIRRORED_CLOSE) {
					distribType = 32;
					if (distrib == FileDescription.DISTRIB_COMPOUND_CLOSE)
						distribMode = 1;
				}
				// The new file is always opened read/write whatever fileDescription.mode says, and
				// the handle stays open for following reads and writes.
				file = new POSFile(name, FileDescription.MODE_READ_WRITE, 16, 0, distribType, distribMode);
			}
			logger.debug(id + "CREATED! distr=" + distrib);
		} catch (Exception ex) {
			logger.warn(id + "Create error", ex);
			return FileManager.RC_CREATE_ERROR;
		}

		return 0;
	}

	synchronized public int read(int offset, int len, byte[] rec) {
		if (!is4690File)
			return stdRead(offset, len, rec);
		// Counts reopen attempts so the loop below runs at most twice.
		int retryCount = 0;
		while (true) {
			try {
				if (file == null) {
					int rc = open();
					if (rc != 0)
						return rc;
				}
				int rc = file.read(rec, offset, 0, 1, len);
				// A negative count from POSFile.read is reported as 0 bytes read.
				if (rc < 0)
					rc = 0;
				logger.debug(id + "read off=" + offset + " rc=" + rc + " :" + Utils.buffToHex(rec, 0, rc));
				return rc;
			} catch (FlexosException ex) {
				// on these file system errors the file is closed and reopened on the next pass
				int rc = ex.getReturnCode();
				// At most one reopen. The second matching error raises retryCount to 2 and returns
				// -7, or -6 when close() fails.
				if (retryCount < 2 && (rc == -2131556624 || rc == -2147467257)) {
					logger.info(id + "was restricted, re-open...", ex);
					retryCount++;
					rc = close();
					if (retryCount < 2 && (rc == 0 || rc == -2131556624 || rc == -2147467257))
						continue;
					return rc != 0 ? rc : FileManager.RC_READ_ERROR;
				} else
					logger.info(id + " read error! at " + offset + " len=" + len, ex);
			} catch (Exception ex) {
				logger.info(id + " read error! at " + offset + " len=" + len, ex);
			}
			// Any other error leaves the loop without a retry and ends as RC_READ_ERROR.
			break;
		}
		return FileManager.RC_READ_ERROR;
	}

	/**
	 * Overwrites at the given byte offset; success returns 0, not a byte count.
	 */
	synchronized public int write(int offset, int len, byte[] rec) {
		return write(offset, len, rec, false);

	}

	/**
	 * With append set, the 4690 path calls writeAppend and ignores offset.
	 */
	int write(int offset, int len, byte[] rec, boolean append) {
		if (!is4690File)
			return stdWrite(offset, len, rec, append);
		int retryCount = 0;
		while (true) {
			try {
				if (file == null) {
					int rc = open();
					if (rc != 0)
						return rc;
				}
				if (append) {
					file.writeAppend(rec, len);
				} else
					file.write(rec, offset, 0, (short) 1, len);
				logger.debug(id + "write OK append=" + append + " off=" + offset + " :" + Utils.buffToHex(rec, 0, len));
				return 0;
			} catch (FlexosException ex) {
				// on these file system errors the file is closed and reopened on the next pass
				int rc = ex.getReturnCode();
				// Same one-reopen rule as read: a second matching error returns the close code, or
				// RC_WRITE_ERROR when the close succeeded.
				if (retryCount < 2 && (rc == -2131556624 || rc == -2147467257)) {
					logger.info(id + "was restricted, re-open...", ex);
					retryCount++;
					rc = close();
					if (retryCount < 2 && (rc == 0 || rc == -2131556624 || rc == -2147467257))
						continue;
					return rc != 0 ? rc : FileManager.RC_WRITE_ERROR;
				} else if (append)
					logger.info(id + " write error! append len=" + len, ex);
				else
					logger.info(id + " write error! at " + offset + " len=" + len, ex);
			} catch (Exception ex) {
				if (append)
					logger.info(id + " write error! append len=" + len, ex);
				else
					logger.info(id + " write error! at " + offset + " len=" + len, ex);
			}
			// Errors outside the two listed codes are not retried.
			break;
		}
		return FileManager.RC_WRITE_ERROR;
	}

	private int stdClose() {
		try {
			if (stdFile != null)
				stdFile.close();
			stdFile = null;
			logger.debug(id + "CLOSED!");
			return 0;
		} catch (Exception ex) {
			logger.warn(id + "Close error", ex);
			return FileManager.RC_CLOSE_ERROR;
		}
	}

	private int stdOpen() {
		String name = fileDescription.name + fileDescription.suffix;
		try {
			if (stdFile != null) {
				int rc = stdClose();
				if (rc != 0)
					return rc;
			}

			// Checking existence first makes a missing file return RC_NO_FILE in both modes, since
			// mode "rws" would otherwise create it.
			File ff = new File(name);
			if (!ff.exists()) {
				logger.info(id + "File not exist!");
				return FileManager.RC_NO_FILE;
			}

			if (FileDescription.MODE_READ.equals(fileDescription.mode))
				stdFile = new RandomAccessFile(ff, "r");
			else
				stdFile = new RandomAccessFile(ff, "rws");
			logger.debug(id + "OPENED!");
			return 0;
		} catch (Exception ex) {
			logger.warn(id + "Open error", ex);
			if (stdFile != null)
				stdClose();
		}
		return FileManager.RC_OPEN_ERROR;
	}

	private int stdCreate() {
		String name = fileDescription.name + fileDescription.suffix;
		try {
			if (stdFile != null) {
				int rc = stdClose();
				if (rc != 0)
					return rc;
			}
			File ff = new File(name);
			if (ff.exists()) {
				if (!ff.delete()) {
					logger.warn(id + "*** CANT DELETE! ***");
					return FileManager.RC_CREATE_ERROR;
				}
				logger.debug(id + "DELETED!");
			}
			// Standard mode has no distribution, so create ignores distrib and always opens
			// read/write.
			stdFile = new RandomAccessFile(ff, "rws");
			logger.debug(id + "CREATED!");
			return 0;
		} catch (Exception ex) {
			logger.warn(id + "Create error", ex);
			if (stdFile != null)
				stdClose();
		}
		return FileManager.RC_CREATE_ERROR;
	}

	private int stdRead(int offset, int len, byte[] rec) {
		try {
			if (stdFile == null) {
				int rc = stdOpen();
				if (rc != 0)
					return rc;
			}
			// offset is a byte position; RandomAccessFile.read may return fewer than len bytes,
			// and its -1 at end of file becomes 0.
			stdFile.seek(offset);
			int rc = stdFile.read(rec, 0, len);
			if (rc < 0)
				rc = 0;
			logger.debug(id + "read off=" + offset + " rc=" + rc + " :" + Utils.buffToHex(rec, 0, rc));
			return rc;
		} catch (Exception ex) {
			logger.info(id + " read error! at " + offset + " len=" + len, ex);
		}
		return FileManager.RC_READ_ERROR;
	}

	private int stdWrite(int offset, int len, byte[] rec, boolean append) {

		try {
			if (stdFile == null) {
				int rc = stdOpen();
				if (rc != 0)
					return rc;
			}
			if (append)
				offset = (int) stdFile.length();
			stdFile.seek(offset);
			stdFile.write(rec, 0, len);
			logger.debug(id + "write OK append=" + append + " off=" + offset + " :" + Utils.buffToHex(rec, 0, len));
			return 0;
		} catch (Exception ex) {
			if (append)
				logger.info(id + " write error! append len=" + len, ex);
			else
				logger.info(id + " write error! at " + offset + " len=" + len, ex);
		}
		return FileManager.RC_WRITE_ERROR;
	}
}
