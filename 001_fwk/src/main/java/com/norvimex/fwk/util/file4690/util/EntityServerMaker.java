/*
 * Generates Java source for an entity server class whose factory methods return new instances
 * named from classNameString plus fixed suffixes. getClassString always emits the constructor and
 * getEntityFactory, and adds each of the four other factories only when its boolean flag is true.
 * All flags start false and main sets only the class name, so a run from main emits just those two
 * members. main prints the source and also writes it to a .java file.
 */
package com.norvimex.fwk.util.file4690.util;

import java.io.FileOutputStream;
import java.util.Vector;

public class EntityServerMaker {
	String classNameString = "";
	String tableString = "";
	Vector vector = new Vector();
	/**
	 * One flag per optional factory method. Each defaults to false, which makes the matching
	 * generator return an empty string.
	 */
	boolean bReference = false;
	boolean bReferenceCollection = false;
	boolean bEntityCollection = false;
	boolean bFilter = false;

	public String getClassString() {
		return new StringBuffer()
				.append(
						"package " + Maker.serverPackageString + "; \r\n \r\nimport ar.com.synthesis.entity.*;\r\nimport ar.com.synthesis.application.EntityServer;\r\nimport " + Maker.packageString + ".*;\r\n\r\npublic  class ")
				.append(classNameString).append("EntityServer extends EntityServer {\r\n").append("\r\n").append(
						this.generateConstructor()).append(this.methodGetEntityFactory()).append(
						this.methodGetEntityReferenceFactory()).append(this.methodGetEntityReferenceCollectionFactory()).append(
						this.methodGetEntityCollectionFactory()).append(this.methodGetEntityFilterFactory()).append("\r\n")
				.append("}\r\n").toString();
	}

	/**
	 * Unlike the four optional factories, this one has no flag and is always emitted.
	 */
	public String methodGetEntityFactory() {
		return new StringBuffer().append("\tpublic Entity getEntityFactory() {\r\n\t\treturn new ").append(classNameString).append(
				"Entity();\r\n").append("\t}\r\n").toString();
	}

	public String methodGetEntityReferenceFactory() {
		if (!bReference) {
			return "";
		}
		return new StringBuffer().append("\tpublic EntityReference getEntityReferenceFactory() {\r\n\t\treturn new ").append(classNameString).append(
				"EntityReference();\r\n").append("\t}\r\n").toString();
	}

	public String methodGetEntityReferenceCollectionFactory() {
		if (!bReferenceCollection) {
			return "";
		}
		return new StringBuffer().append("\tpublic EntityReferenceCollection getEntityReferenceCollectionFactory() {\r\n\t\treturn new ").append(
				classNameString).append("EntityReferenceCollection();\r\n").append("\t}\r\n").toString();
	}

	public String methodGetEntityCollectionFactory() {
		if (!bEntityCollection) {
			return "";
		}
		return new StringBuffer().append("\tpublic EntityCollection getEntityCollectionFactory() {\r\n\t\treturn new ").append(classNameString).append(
				"EntityCollection();\r\n").append("\t}\r\n").toString();
	}

	public String methodGetEntityFilterFactory() {
		if (!bFilter) {
			return "";
		}
		return new StringBuffer().append("\tpublic EntityFilter getEntityFilterFactory() {\r\n\t\treturn new ").append(classNameString).append(
				"EntityFilter();\r\n").append("\t}\r\n").toString();
	}

	public String generateConstructor() {
		return new StringBuffer().append("\tpublic ").append(classNameString).append("EntityServer(){\r\n").append("\t}\r\n").append(
				"\r\n").toString();
	}

	public static void main(String[] _aArgumentString) throws Exception {
		String _pathString = "..\\arts\\entity\\";
		EntityServerMaker _entityServerMaker;
		_entityServerMaker = new EntityServerMaker();
		_entityServerMaker.classNameString = _aArgumentString[0];
		System.out.println(_entityServerMaker.getClassString());
		// The file name is classNameString plus "EntityServer.java" under a relative directory
		// written with backslash separators, so where it lands depends on the working directory.
		FileOutputStream _fileOutputStream = new FileOutputStream(_pathString + _entityServerMaker.classNameString + "EntityServer.java");
		// getClassString is called again rather than reusing the printed text, and getBytes
		// encodes it with the platform default charset.
		_fileOutputStream.write(_entityServerMaker.getClassString().getBytes());
		_fileOutputStream.close();
	}
}
