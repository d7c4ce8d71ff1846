/*
 * Builds the Java source of a typed cache subclass from one base name and writes it to disk.
 * getClassString joins a fixed package line and imports with the text from generateConstructor,
 * methodGet, methodContainsKey and methodGetNameString, in that order. Each generator depends on
 * the shared classNameString field, so that field must be set before any of them is called. main
 * sets it from its first argument, then prints and saves the result.
 */
package com.norvimex.fwk.util.file4690.util;

import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Generates the source of the entity reference cache class for a given class name.
 */
public class EntityReferenceCacheMaker {

	/**
	 * Base of every generated identifier: "Item" yields class ItemEntityReferenceCache with
	 * get(ItemEntityReference ...). Left empty, the output declares a class named just
	 * EntityReferenceCacheEntityReferenceCache's prefix-less form.
	 */
	String classNameString = "";
	String tableString = "";

	Vector vector = new Vector();

	public EntityReferenceCacheMaker() {
		super();
	}
	/**
	 * @return java.lang.String
	 */
	public String getClassString() {

		// The concatenation order here is the member order of the generated class.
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
					+ "EntityReferenceCache extends ArtsEntityReferenceCache {\r\n"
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

		// Emits two constructors that pass their arguments unchanged to the superclass: one with
		// only a ConnectionPool, one also taking initial capacity and load factor.
		return "\tpublic "
			+ classNameString
			+ "EntityReferenceCache(ConnectionPool _connectionPool) {\r\n"
			+ "\t\tsuper(_connectionPool);\r\n"
			+ "\t}\r\n"
			+ "\r\n"
			+ "\tpublic "
			+ classNameString
			+ "EntityReferenceCache(int _iInitialCapacity, float _fLoadFactor, ConnectionPool _connectionPool) {\r\n"
			+ "\t\tsuper(_iInitialCapacity, _fLoadFactor, _connectionPool);\r\n"
			+ "\t}\r\n"
			+ "\r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String methodGet() {

		// The generated get casts the result of super.get to the concrete Entity type. Parameter
		// and local names are "_" plus EntityMaker.toLowerCase of the class name, followed by
		// EntityReference or Entity.
		return
			"\tpublic "
				+ classNameString
				+ "Entity get("
				+ classNameString
				+ "EntityReference _"
				+ EntityMaker.toLowerCase(classNameString)
				+ "EntityReference) throws Exception {\r\n"
				+ "\t\t"
				+ classNameString
				+ "Entity _"
				+ EntityMaker.toLowerCase(classNameString)
				+ "Entity = null;\r\n"
				+ "\t\t_"
				+ EntityMaker.toLowerCase(classNameString)
				+ "Entity = ("
				+ classNameString
				+ "Entity ) super.get(_"
				+ EntityMaker.toLowerCase(classNameString)
				+ "EntityReference);\r\n"
				+ "\t\treturn _"
				+ EntityMaker.toLowerCase(classNameString)
				+ "Entity;\r\n"
				+ "\t}\r\n"
				+ "\r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String methodContainsKey() {

		// Emits a containsKey overload typed to the class's own reference, delegating to
		// super.containsKey.
		return
			"\tpublic boolean containsKey("
				+ classNameString
				+ "EntityReference _"
				+ EntityMaker.toLowerCase(classNameString)
				+ "EntityReference) {\r\n"
				+ "\t\treturn super.containsKey(_"
				+ EntityMaker.toLowerCase(classNameString)
				+ "EntityReference);\r\n"
				+ "\t}\r\n"
				+ "\r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String methodGetNameString() {

		// The returned name is the upper-cased class name, so "Item" gives "ITEM".
		return
			"\tpublic String getNameString() {\r\n"
				+ "\t\treturn \""
				+ classNameString.toUpperCase()
				+ "\";\r\n"
				+ "\t}\r\n"
				+ "\r\n";
	}
	/**
	 * @param _aArgumentString java.lang.String[] the first element is the class name
	 */
	public static void main(String[] _aArgumentString) throws Exception
	{

		// Relative path with backslashes, resolved against the working directory; if that
		// directory is missing, FileOutputStream throws FileNotFoundException.
		String _pathString = "..\\arts\\entity\\";

		EntityReferenceCacheMaker _entityReferenceCacheMaker = new EntityReferenceCacheMaker();

		// Without an argument this throws ArrayIndexOutOfBoundsException before anything is
		// printed or written.
		_entityReferenceCacheMaker.classNameString = _aArgumentString[0];

		System.out.println(_entityReferenceCacheMaker.getClassString());
		FileOutputStream _fileOutputStream =
			new FileOutputStream(_pathString + _entityReferenceCacheMaker.classNameString + "EntityReferenceCache.java");
		// getClassString is called again here; the text matches what was printed because nothing
		// in it varies. getBytes uses the platform default charset, and an existing file is
		// overwritten.
		_fileOutputStream.write(_entityReferenceCacheMaker.getClassString().getBytes());
		_fileOutputStream.close();

	}
}
