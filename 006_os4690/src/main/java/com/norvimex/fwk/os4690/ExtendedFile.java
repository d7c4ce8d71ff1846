/*
 * Wraps either a 4690 File4690 or a java.io.File behind one set of calls. The constructor chooses
 * once through useOS4690Libs, records the choice in OS4690mode, and each method casts the stored
 * object back to the matching class.
 */
package com.norvimex.fwk.os4690;

import com.ibm.OS4690.File4690;
import com.ibm.OS4690.FileInputStream4690;
import com.norvimex.fwk.os4690.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtendedFile {
	static Logger logger = LoggerFactory.getLogger(ExtendedFile.class);

	boolean OS4690mode;
	/**
	 * Its runtime class always matches OS4690mode, which every method relies on for its cast.
	 */
	Object file;

	public ExtendedFile(String name) {
		OS4690mode = useOS4690Libs(name);
		if (OS4690mode)
			file = new File4690(name);
		else
			file = new File(name);
		logger.debug("AbsolutePath 4690lib=" + OS4690mode + " (" + name + "): [" + getAbsolutePath() + "]");
	}

	/**
	 * The mode is decided from path alone; in 4690 mode path and name are joined with no
	 * separator, so path must end with one, whereas java.io.File inserts it.
	 */
	public ExtendedFile(String path, String name) {
		OS4690mode = useOS4690Libs(path);
		if (OS4690mode)
			file = new File4690(path + name);
		else
			file = new File(path, name);
		logger.debug("AbsolutePath 4690lib=" + OS4690mode + " (" + name + "): [" + getAbsolutePath() + "]");
	}

	public String getAbsolutePath() {
		if (OS4690mode)
			return ((File4690) file).getAbsolutePath();
		return ((File) file).getAbsolutePath();
	}

	public InputStream getFileInputStream() throws IOException {
		if (OS4690mode)
			return new FileInputStream4690((File4690) file);
		return new FileInputStream((File) file);
	}

	public boolean exists() {
		if (OS4690mode)
			return ((File4690) file).exists();
		return ((File) file).exists();
	}

	public boolean delete() {
		if (OS4690mode)
			return ((File4690) file).delete();
		return ((File) file).delete();
	}

	/**
	 * True only when running on 4690, the name does not start with '/' under 4690 Linux, and
	 * File4690 can be loaded.
	 */
	static public boolean useOS4690Libs(String access){
		// OS4690 or standard Java files
		if (!Utils.runsInOS4690())
			return false;
		// check if linux
		if (Utils.runInOS4690Linux() && access.charAt(0) == '/')
			return false;
		if (!isEnhancedSupported())
			return false;
		return true;
	}

	/**
	 * Probes by loading the class; a ClassNotFoundException leaves the result false.
	 */
	static public boolean isEnhancedSupported(){
		boolean support = false;
		try {
			Class.forName("com.ibm.OS4690.File4690");
			support = true;
		} catch (ClassNotFoundException ex) {
		}
		return support;
	}
}
