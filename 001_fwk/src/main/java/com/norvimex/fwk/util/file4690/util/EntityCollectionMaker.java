/*
 * Builds, as one string, the Java source of a <class>EntityCollection subclass of EntityCollection
 * for one database table. getClassString joins a header and fixed imports with the member text
 * each helper returns, in call order. All helpers except the two factory methods and getName read
 * the linked EntityMaker's parent class, and the select helper also reads its field vector, key
 * links, parent table and table name. So entityMaker must be assigned and filled before
 * getClassString runs; main does this from a table name. With a null or blank parent class, the
 * parent field, the Entity constructor and setParent are left out, and the select returns an empty
 * string.
 */
package com.norvimex.fwk.util.file4690.util;

import java.util.Date;

public class EntityCollectionMaker {
	/**
	 * Prefix of the generated class and factory names; main copies it from the EntityMaker after
	 * connectDB.
	 */
	String classNameString = "";
	/**
	 * Set by main, but the generated select reads entityMaker.tableString instead.
	 */
	String tableString = "";

	/**
	 * Supplies the parent class, fields and key links; while it is null, every generator that
	 * touches it throws NullPointerException.
	 */
	EntityMaker entityMaker = null;

/**
 * @return java.lang.String
 */
public String getClassString() {
	String s = "";
	s = s + "package " + Maker.packageString + "; \r\n";

	s = s + "/** \r\n";
	// Stamps the current time, so output from runs at different times differs; the line break
	// comes from the next statement.
	s = s + " * Creation date: " + new Date();
	s = s + " \r\n";
	s = s + " * @author: EntityMaker 1.1 \r\n */ \r\n";

	s = s + "import java.sql.PreparedStatement; \r\n";
	s = s + "import java.sql.SQLException; \r\n";
	s = s + "import java.sql.Timestamp; \r\n";
	s = s + "import java.sql.ResultSet; \r\n";
	s = s + "import java.text.SimpleDateFormat; \r\n";
	s = s + "import java.util.*;  \r\n";
	s = s + "import ar.com.synthesis.file.*; \r\n";
	s = s + "import ar.com.synthesis.xml.*;  \r\n";
	s = s + "import ar.com.synthesis.sql.*;  \r\n";
	s = s + "import ar.com.synthesis.util.*; \r\n";
	s = s + "import ar.com.synthesis.entity.EntityCollection; \r\n";
	s = s + "import ar.com.synthesis.entity.EntityReference; \r\n";
	s = s + "import ar.com.synthesis.entity.Entity; \r\n";

	s = s + "   \r\n";

	s = s + "public class " + classNameString + "EntityCollection extends EntityCollection {  \r\n";
	s = s + "   \r\n";
	s = s + generateField();
	s = s + generateConstructor();
	s = s + methodGetEntityFactory();
	s = s + methodGetEntityCollectionFactory();
	s = s + methodGetSelectStringForStatement();
	s = s + methodSetParent();
	s = s + methodGetName();
	s = s + "   \r\n";
	s = s + "}  \r\n"; // End class
	return s;
}
/**
 * @return java.lang.String
 */
public String generateField() {
	String s = "";
	// Only when a parent class is set: declares a protected field typed by the parent's truncated
	// class name and named by its lower-cased form, starting as null, which the Entity constructor
	// and setParent fill in.
	if(entityMaker.parentClassString != null && entityMaker.parentClassString.trim().length() != 0)
		s = s + "\tprotected " + EntityMaker.truncateClassName(entityMaker.parentClassString)
				+ "   " + EntityMaker.toLowerCase(EntityMaker.truncateClassName(entityMaker.parentClassString))
				+ " = null;\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String generateConstructor() {
	String s = "";
	s = s + "\tpublic " + classNameString + "EntityCollection(){ \r\n";
	s = s + "\t\tsuper();\r\n\t} \r\n\r\n";
	// The second constructor casts the given Entity to the parent type; the empty catch leaves the
	// field null for an entity of another type, after super(_entity) has already run.
	if(entityMaker.parentClassString != null && entityMaker.parentClassString.trim().length() != 0) {
		s = s + "\tpublic " + classNameString + "EntityCollection(Entity _entity){ \r\n";
		s = s + "\t\tsuper(_entity);\r\n";
		s = s + "\t\ttry {\r\n";
		s = s + "\t\t\t" + EntityMaker.toLowerCase(EntityMaker.truncateClassName(entityMaker.parentClassString))
			+ " = (" + EntityMaker.truncateClassName(entityMaker.parentClassString) + ") _entity;\r\n";
		s = s + "\t\t}\r\n";
		s = s + "\t\tcatch(ClassCastException _classCastException) {\r\n";
		s = s + "\t\t}\r\n";
		s = s + "\t} \r\n\r\n";
	}
	return s;
}
/**
 * @return java.lang.String
 */
public String methodGetEntityFactory() {	
	String s = "";
	s = s + "\tpublic Entity getEntityFactory() {\r\n";
	s = s + "\t\treturn new " + this.classNameString + "Entity();\r\n";
	s = s + "\t}\r\n\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String methodGetEntityCollectionFactory() {	
	String s = "";
	s = s + "\tpublic EntityCollection getEntityCollectionFactory() {\r\n";
	s = s + "\t\treturn new " + this.classNameString + "EntityCollection();\r\n";
	s = s + "\t}\r\n\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String methodGetSelectStringForStatement() {
	String s = "";
	s = s + "\tpublic String getSelectStringForStatement() { \r\n";
	// No parent: the generated method returns an empty string; the return and the closing brace
	// share one generated line, which is still valid Java.
	if(this.entityMaker.parentClassString == null
		|| this.entityMaker.parentClassString.trim().length() == 0) {
		s = s + "\t\t return \"\";";
		s = s + "\t}  \r\n\r\n"; // End method		
		return s;		
	}
	String parentInstanceString = EntityMaker.toLowerCase(EntityMaker.truncateClassName(this.entityMaker.parentClassString));			
	// Opens the literal; each matching key appends a clause that closes it, concatenates a getter
	// on the parent field and reopens it with " and ". Example: a ShortWrapper key STORE_ID linked
	// through column Id, on parent field p, adds STORE_ID = " + p.getId().getStringValue() + " and
	// .
	s = s + " \t\treturn \"select * from " + this.entityMaker.tableString + " where ";
	// Keeps only foreign-key fields whose parentHashtable entry exists and names parentTableString
	// as its table; the field's Java type picks the formatting, and a key of any other type adds
	// no clause.
	for(int i = 0; i < this.entityMaker.vector.size(); i++) {
		FieldEntity f = (FieldEntity) this.entityMaker.vector.elementAt(i);
		if(!f.bForeignKey)
			continue;
		EntityMaker.FieldEntityReference fieldEntityReference 
		= (EntityMaker.FieldEntityReference) this.entityMaker.parentHashtable.get(f.nameString);
		if(fieldEntityReference == null)
			continue;
		if(!fieldEntityReference.tableString.equals(this.entityMaker.parentTableString))
			continue;
		String methodSet = parentInstanceString + ".get" + fieldEntityReference.columnForeignString + "()";
		// Numeric keys go in unquoted; dates pass through a simpleDateFormat name the generated
		// class must provide and are quoted; strings are quoted with each single quote doubled.
		if(f.javaString.equals("ID")
			|| f.javaString.equals("IntWrapper")
			|| f.javaString.equals("ShortWrapper")) {
			methodSet = methodSet + ".getStringValue()";			
			s = s + f.nameString + " = \" + " + methodSet + " + \" and ";
		}
		else 
			if(f.javaString.equals("java.util.Date")) {
				methodSet = "simpleDateFormat.format(" + methodSet + ")";
				s = s + f.nameString + " = '\" + " + methodSet + " + \"' and ";
			}
			else 
				if(f.javaString.equals("String")) {
					s = s + f.nameString + " = '\" + (" + methodSet + " == null ? null : " + methodSet + ".replace(\"'\", \"''\")) + \"' and ";
				}
				else 
					if(f.javaString.equals("FloatWrapper")) {
						s = s + f.nameString + " = \" + " + methodSet + ".getFloatValue() + \" and ";
					}
	}
	// no key links this table to the parent: no select, as when there is no parent
	if(!s.endsWith("and ")) {
		// Rebuilds from scratch because s already holds the unfinished return "select ... where ".
		s = "\tpublic String getSelectStringForStatement() { \r\n";
		s = s + "\t\t return \"\";";
		s = s + "\t}  \r\n\r\n"; // End method
		return s;
	}
	// drop the trailing "and "
	s = s.substring(0, s.length() - 4);
	// Cutting four characters keeps the space before "and", so the SQL ends with a trailing space
	// before the literal closes.
	s = s + "\";\r\n";
	s = s + "\t}  \r\n\r\n"; // End method
	return s;
}
/**
 * @return java.lang.String
 */
public String methodSetParent() {
	String s = "";
	// Without a parent nothing is emitted, so the generated class keeps the inherited setParent.
	if(this.entityMaker.parentClassString == null
		|| this.entityMaker.parentClassString.trim().length() == 0)
		return "";
	// Same cast-and-ignore pattern as the Entity constructor, run after super.setParent so the
	// base class gets the entity even when the cast fails.
	s = s + "\tpublic  void setParent(Entity _entity){ \r\n";
	s = s + "\t\tsuper.setParent(_entity);\r\n";
	s = s + "\t\ttry {\r\n";
	s = s + "\t\t\t" + EntityMaker.toLowerCase(EntityMaker.truncateClassName(entityMaker.parentClassString))
		+ " = (" + EntityMaker.truncateClassName(entityMaker.parentClassString) + ") _entity;\r\n";
	s = s + "\t\t}\r\n";
	s = s + "\t\tcatch(ClassCastException _classCastException) {\r\n";
	s = s + "\t\t}\r\n";
	s = s + "\t} \r\n\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String methodGetName() {
	String s = "";
	s = s + "\tpublic String getName() {\r\n";
	// Example: class name Store yields "STOREENTITYREFERENCECOLLECTION".
	s = s + "\t\treturn \"" + this.classNameString.toUpperCase() + "ENTITYREFERENCECOLLECTION\";\r\n";
	s = s + "\t}\r\n\r\n";
	return s;
}

/**
 * Starts the application.
 * @param args an array of command-line arguments
 */
public static void main(java.lang.String[] args) throws Exception {

	String rootFolderString = "..\\arts\\entity\\";
	
	EntityCollectionMaker entityCollectionMaker = new EntityCollectionMaker();
	// args[0] is the table name; with no argument this throws ArrayIndexOutOfBoundsException.
	entityCollectionMaker.tableString = args[0];
	// The collection is built from the table's entity, as Maker.generateEntityCollection does
	entityCollectionMaker.entityMaker = new EntityMaker();
	entityCollectionMaker.entityMaker.tableString = args[0];
	// connectDB supplies the field vector; classNameString is copied after it, taking whatever
	// value entityMaker holds at that point.
	entityCollectionMaker.entityMaker.vector = entityCollectionMaker.entityMaker.connectDB();
	entityCollectionMaker.classNameString = entityCollectionMaker.entityMaker.classNameString;

	// The generated source goes to standard output; nothing is written to disk here.
	System.out.println(entityCollectionMaker.getClassString());
}
}
