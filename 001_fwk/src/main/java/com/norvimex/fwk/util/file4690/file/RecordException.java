package com.norvimex.fwk.util.file4690.file;

/**
 * Checked exception for record and structure errors. The message is optional.
 */
public class RecordException extends Exception {

	/**
	 * Constructor for RecordException.
	 */
	public RecordException() {
		super();
	}

	/**
	 * Constructor for RecordException.
	 * @param _string message
	 */
	public RecordException(String _string) {
		super(_string);
	}
}
