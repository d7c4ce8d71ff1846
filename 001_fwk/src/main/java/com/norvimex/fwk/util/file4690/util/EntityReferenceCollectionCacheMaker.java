/*
 * Builds the Java source of a typed subclass of EntityReferenceCollectionCache from one base name
 * and writes it to disk. getClassString joins a fixed header with the outputs of
 * generateConstructor, methodGet, methodContainsKey and methodGetNameString, in that order. The
 * shared classNameString field must be set before these run; main takes it from its first
 * argument, prints the source and saves it.
 */
package com.norvimex.fwk.util.file4690.util;

import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Generates the source of the entity reference collection cache class for a given class name.
 */
public class EntityReferenceCollectionCacheMaker {

	/**
	 * Base name for the generated class: "Item" yields ItemEntityReferenceCollectionCache.
	 */
	String classNameString = "";
	String tableString = "";

	Vector vector = new Vector();

	public EntityReferenceCollectionCacheMaker() {
		super();
	}
	/**
	 * @return java.lang.String
	 */
	public String getClassString() {

		return
				"package "
					+ Maker.packageString
					+ "; \r\n"
					+ " \r\n"
					+ "import java.sql.*;\r\n"
					+ "import ar.com.synthesis.xml.*;\r\n"
					+ "import ar.com.synthesis.cache.*;\r\n"
					+ "import ar.com.synthesis.sql.*;\r\n"
					+ "import ar.com.synthesis.entity.*;\r\n"
					+ "import ar.com.synthesis.util.*;\r\n"
					+ "\r\n"
					+ "public  class "
					+ classNameString
					+ "EntityReferenceCollectionCache extends EntityReferenceCollectionCache {\r\n"
					+ "\r\n"
					+ generateConstructor()
					+ methodGet()
					+ methodContainsKey()
					+ methodGetNameString()
					+ "\r\n"
					+ "}\r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String generateConstructor() {

		// Two constructors forwarding unchanged to the superclass, one with only a ConnectionPool
		// and one also taking initial capacity and load factor.
		return "\tpublic "
			+ classNameString
			+ "EntityReferenceCollectionCache(ConnectionPool _connectionPool) {\r\n"
			+ "\t\tsuper(_connectionPool);\r\n"
			+ "\t}\r\n"
			+ "\r\n"
			+ "\tpublic "
			+ classNameString
			+ "EntityReferenceCollectionCache(int _iInitialCapacity, float _fLoadFactor, ConnectionPool _connectionPool) {\r\n"
			+ "\t\tsuper(_iInitialCapacity, _fLoadFactor, _connectionPool);\r\n"
			+ "\t}\r\n"
			+ "\r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String methodGet() {

		// The generated get looks up by EntityFilter and casts the result of super.get to the
		// typed collection, e.g. ItemEntityReferenceCollection.
		return
			"\tpublic "
				+ classNameString
				+ "EntityReferenceCollection get(EntityFilter _entityFilter) throws Exception {\r\n"
				+ "\t\t "
				+ "return ("
				+ classNameString
				+ "EntityReferenceCollection ) super.get(_entityFilter);\r\n"
				+ "\t}\r\n"
				+ "\r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String methodContainsKey() {

		// This text does not depend on classNameString, so it is identical for every generated
		// class.
		return
			"\tpublic boolean containsKey(EntityFilter _entityFilter) {\r\n"
				+ "\t\treturn super.containsKey(_entityFilter);\r\n"
				+ "\t}\r\n"
				+ "\r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String methodGetNameString() {

		// Appends a fixed suffix to the upper-cased name: "Item" gives "ITEMREFERENCECOLLECTION".
		return
			"\tpublic String getNameString() {\r\n"
				+ "\t\treturn \""
				+ classNameString.toUpperCase()
				+ "REFERENCECOLLECTION\";\r\n"
				+ "\t}\r\n"
				+ "\r\n";
	}
	/**
	 * @param _aArgumentString java.lang.String[] the first element is the class name
	 */
	public static void main(String[] _aArgumentString) throws Exception
	{

		// Relative path with backslashes; if the directory is missing, FileOutputStream throws.
		String _pathString = "..\\arts\\entity\\";

		EntityReferenceCollectionCacheMaker _entityReferenceCollectionCacheMaker = new EntityReferenceCollectionCacheMaker();

		// A missing argument throws ArrayIndexOutOfBoundsException here.
		_entityReferenceCollectionCacheMaker.classNameString = _aArgumentString[0];

		System.out.println(_entityReferenceCollectionCacheMaker.getClassString());
		FileOutputStream _fileOutputStream =
			new FileOutputStream(_pathString + _entityReferenceCollectionCacheMaker.classNameString + "EntityReferenceCollectionCache.java");
		// The source is regenerated for the file; getBytes uses the platform default charset, and
		// any existing file is replaced.
		_fileOutputStream.write(_entityReferenceCollectionCacheMaker.getClassString().getBytes());
		_fileOutputStream.close();

	}
}
