/*
 * Builds the Java source of a typed EntityReferenceCollection subclass from a base name, returning
 * it as a string without writing any file. getClassString combines a header comment, imports and
 * the outputs of generateConstructor and the two factory generators, which all read
 * classNameString.
 */
package com.norvimex.fwk.util.file4690.util;

import java.util.Date;

/**
 * Generates the source of the entity reference collection class for a given class name.
 */
public class EntityReferenceCollectionMaker {

	/**
	 * Public so a caller can set it before calling getClassString; "Item" yields
	 * ItemEntityReferenceCollection.
	 */
	public String classNameString = "";

	public EntityReferenceCollectionMaker() {
		super();
	}
	/**
	 * @return java.lang.String
	 */
	public String getClassString() {

		// new Date() is embedded in the header comment, so two calls made at different times
		// return different text.
		return
			"package "
				+ Maker.packageString
				+ "; \r\n"
				+ "/** \r\n"
				+ " * Creation date: "
				+ new Date()
				+ " \r\n"
				+ " * @author: EntityMaker 1.1 \r\n"
				+ " */ \r\n"
				+ "import java.sql.PreparedStatement; \r\n"
				+ "import java.sql.SQLException; \r\n"
				+ "import java.sql.Timestamp; \r\n"
				+ "import java.sql.ResultSet; \r\n"
				+ "import java.text.SimpleDateFormat; \r\n"
				+ "import java.util.Date;  \r\n"
				+ "import ar.com.synthesis.util.*; \r\n"
				+ "import ar.com.synthesis.entity.EntityReference; \r\n"
				+ "import ar.com.synthesis.entity.Entity; \r\n"
				+ "import ar.com.synthesis.entity.EntityReferenceCollection; \r\n"
				+ "   \r\n"
				+ "public class "
				+ classNameString
				+ "EntityReferenceCollection extends EntityReferenceCollection {  \r\n"
				+ "   \r\n"
				+ generateConstructor()
				+ methodGetEntityReferenceCollectionFactory()
				+ methodGetEntityReferenceFactory()
				+ "   \r\n"
				+ "}  \r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String generateConstructor() {

		// Emits an empty public no-argument constructor.
		return "\tpublic "
			+ classNameString
			+ "EntityReferenceCollection(){ \r\n"
			+ " \t} \r\n"
			+ " \r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String methodGetEntityReferenceFactory() {

		// The generated factory returns a new typed reference, e.g. new ItemEntityReference() for
		// "Item".
		return
			"\tpublic EntityReference getEntityReferenceFactory(){ \r\n"
				+ "\t\treturn new "
				+ classNameString
				+ "EntityReference(); \r\n"
				+ " \t} \r\n"
				+ " \r\n";
	}
	/**
	 * @return java.lang.String
	 */
	public String methodGetEntityReferenceCollectionFactory() {

		// The generated factory returns a new instance of the generated collection class itself.
		return
			"\tpublic EntityReferenceCollection getEntityEntityReferenceCollectionFactory(){ \r\n"
				+ "\t\treturn new "
				+ classNameString
				+ "EntityReferenceCollection(); \r\n"
				+ " \t} \r\n"
				+ " \r\n";
	}
}
