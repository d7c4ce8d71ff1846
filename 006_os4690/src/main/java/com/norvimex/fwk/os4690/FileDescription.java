/*
 * Holds the settings of one logical file: name, suffix, type, mode, record length and session.
 * createFileObject builds the OS4690File subclass matching the type into ref. create(sfx) copies
 * the settings under a new suffix and builds a fresh file object, so variants share settings but
 * not handles. The static checks accept only the constants declared here.
 */
package com.norvimex.fwk.os4690;

public class FileDescription {

	public final static String TYPE_KEYED = "KEYED";
	public final static String TYPE_DIRECT = "DIRECT";
	public final static String TYPE_RANDOM = "RANDOM";
	public final static String TYPE_BINARY = "BINARY"; // auto-grow (append)
	public final static String TYPE_LOGFILE = "LOGFILE"; // auto-grow (append)
	public final static String MODE_READ = "r";
	public final static String MODE_READ_WRITE = "rw";
	/**
	 * Distribution codes 1 to 5, which BinaryFile.create turns into a POSFile type and mode.
	 */
	public final static int DISTRIB_LOCAL = 1;
	public final static int DISTRIB_MIRRORED_UPDATE = 2;
	public final static int DISTRIB_MIRRORED_CLOSE = 3;
	public final static int DISTRIB_COMPOUND_UPDATE = 4;
	public final static int DISTRIB_COMPOUND_CLOSE = 5;
	
	String id;
	String name;
	/**
	 * Appended to name to form the path used when opening.
	 */
	String suffix = "";
	String type;
	String mode;
	/**
	 * Record size used by DirectFile to compute byte offsets, and shown by toString only for
	 * DIRECT and RANDOM.
	 */
	int recLen;
	int session;
	// file object to be used for this file
	OS4690File ref;

	/**
	 * ref is not copied; the copy gets its own file object for the new suffix.
	 */
	public FileDescription create(String sfx) {
		FileDescription fd = new FileDescription();
		fd.id = id;
		fd.name = name;
		fd.type = type;
		fd.mode = mode;
		fd.recLen = recLen;
		fd.session = session;
		fd.suffix = sfx;
		fd.createFileObject();
		return fd;
	}

	@Override
	public String toString() {
		// Each field goes on its own line after a CRLF break.
		String trace = "\r\n-name   :" + name +
				"\r\n-type   :" + type +
				"\r\n-mode   :" + mode;
		if (TYPE_DIRECT.equals(type) || TYPE_RANDOM.equals(type))
			trace += "\r\n-recLen :" + recLen;
		return trace;
	}

	// creates the file object matching the type
	public void createFileObject() {
		// An unknown or null type leaves ref unchanged, so a new instance keeps null.
		if (TYPE_KEYED.equals(type))
			ref = new KeyFile(this);
		else if (TYPE_DIRECT.equals(type))
			ref = new DirectFile(this);
		else if (TYPE_RANDOM.equals(type))
			ref = new RandomFile(this);
		else if (TYPE_BINARY.equals(type))
			ref = new BinaryFile(this);
		else if (TYPE_LOGFILE.equals(type))
			ref = new LogFile(this);
	}

	/**
	 * Comparisons are case-sensitive, so "keyed" is rejected.
	 */
	static boolean isValidType(String type) {
		if (!TYPE_KEYED.equals(type) &&  !TYPE_DIRECT.equals(type) &&  !TYPE_RANDOM.equals(type)
				 &&  !TYPE_BINARY.equals(type)) {
			 if (!TYPE_LOGFILE.equals(type))
				return false;
		}
		return true;
	}

	/**
	 * A null or differently cased mode is rejected.
	 */
	static boolean isValidMode(String mode) {
		if ((!MODE_READ_WRITE.equals(mode)) && (!MODE_READ.equals(mode)))
			return false;
		return true;
	}

	static boolean isValidDistrib(int distrib) {
		if (((distrib != DISTRIB_LOCAL) && (distrib != DISTRIB_MIRRORED_UPDATE)) &&
		((distrib != DISTRIB_MIRRORED_CLOSE) && (distrib != DISTRIB_COMPOUND_UPDATE)) &&
		(distrib != DISTRIB_COMPOUND_CLOSE))
			return false;
		return true;
	}

    public void setName(String name) {
        this.name = name;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
