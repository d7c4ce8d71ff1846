/*
 * Maps 1-based record numbers onto fixed-size byte ranges of recLen and passes them to the
 * byte-range read and write it inherits.
 */
package com.norvimex.fwk.os4690;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectFile extends BinaryFile {

	static Logger logger = LoggerFactory.getLogger(DirectFile.class);

	public DirectFile(FileDescription fileDescription) {
		super(fileDescription);
	}

	synchronized public int read(int recId, byte[] rec) {
		// Record 1 starts at byte 0; with recLen 80, record 3 covers bytes 160 to 239.
		int offset = (recId - 1) * fileDescription.recLen;
		int len = fileDescription.recLen;
		return read(offset, len, rec);
	}

	synchronized public int write(int recId, byte[] rec) {
		int offset = (recId - 1) * fileDescription.recLen;
		int len = fileDescription.recLen;
		return write(offset, len, rec);
	}
}
