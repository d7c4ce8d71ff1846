package com.norvimex.fwk.os4690;

import com.norvimex.fwk.os4690.tools.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A LogFile is an IBM "File type 6".<br/>
 * 
 * Inside a terminal it is accessed through native session based calls, and its
 * methods are only open, write, and close. Outside a terminal the standard
 * BinaryFile implementation is used.<br/>
 * <br/>
 * A write that fails with a recoverable error closes the session and is retried.
 * 
 */
public class LogFile extends BinaryFile {

	static Logger logger = LoggerFactory.getLogger(LogFile.class);

	static final int sessions = 6;

	private native int tlogSession(int sessionId);

	private native int tlogClose(int sessionId);

	private native int tlogOpen(int sessionId, String name);

	private native int tlogWrite(int sessionId, byte[] rec, int length);

	public LogFile(FileDescription fileDescription) {
		super(fileDescription);
	}

	public synchronized int write(byte[] rec) {
		if (!Utils.runsInTerminal())
			return write(0, rec.length, rec, true);

		String name = fileDescription.name + fileDescription.suffix;
		int sessId = fileDescription.session;
		int rc;

		for (int retries = 0;;) {
			logger.debug("LogFile write");
			rc = tlogSession(sessId);

			if (rc == -1) {
				rc = tlogOpen(sessId, name);

				if (rc < 0) {
					logger.error(id + "sess=" + sessId + " open Error rc="
							+ Integer.toHexString(rc));
					return FileManager.RC_OPEN_ERROR;
				}
				else
					logger.debug(id + "sess=" + sessId + " OPEN");
			}

			rc = tlogWrite(sessId, rec, rec.length);

			if (rc == 0) {
				logger.debug(id + "sess=" + sessId + " write ok :"
						+ Utils.buffToHex(rec, 0, rec.length));
				return 0;
			}

			logger.debug(id + "sess=" + sessId + " write Error rc="
					+ Integer.toHexString(rc));

			// only these two error codes are retried
			if (retries >= 2 || (rc != -2131556624 && rc != -2147467257)) {
				return FileManager.RC_WRITE_ERROR;
			}

			logger.debug("LogFile retry");
			retries++;

			rc = tlogClose(sessId);

			if (rc < 0) {
				logger.error(id + "sess=" + sessId + " close Error rc="
						+ Integer.toHexString(rc));

				if ((rc == -2131556624 || rc == -2147467257) && retries <= 1)
					continue;
				else
					return FileManager.RC_CLOSE_ERROR;
			}
		}

	}

	public synchronized int open() {
		if (!Utils.runsInTerminal())
			return super.open();

		int sessId = fileDescription.session;
		String name = fileDescription.name + fileDescription.suffix;

		int rc = tlogOpen(sessId, name);
		logger.debug(id + "open rc=" + Integer.toHexString(rc));

		if (rc != 0)
			rc = FileManager.RC_OPEN_ERROR;
		return rc;
	}

	public synchronized int close() {
		if (!Utils.runsInTerminal())
			return super.close();

		int sessId = fileDescription.session;
		int rc = tlogClose(sessId);
		logger.debug(id + "close rc=" + Integer.toHexString(rc));

		if (rc != 0)
			rc = FileManager.RC_CLOSE_ERROR;

		return rc;
	}
}
