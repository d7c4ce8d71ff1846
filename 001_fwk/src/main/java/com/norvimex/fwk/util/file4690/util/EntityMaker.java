/*
 * Generates the Java source text of a database entity class for one table. connectDB reads the
 * table's catalog rows, foreign keys, primary keys and column metadata, and returns one
 * FieldEntity descriptor per column. Along the way it fills shared state: the reference and
 * logical-name tables, parentTableString and classNameString. The generators read the vector
 * field, which connectDB returns rather than assigns, so the descriptors must be placed there
 * before getClassString runs. getClassString then joins every member generator into one
 * CRLF-terminated source string. The generated SQL calls stored procedures named sp_get_, sp_ins_,
 * sp_upd_ and sp_del_ followed by the class name, with arguments in column order, filtered by the
 * identity and primary-key flags.
 */
package com.norvimex.fwk.util.file4690.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the state for one table. connectDB only adds to the collections and nothing here clears
 * them, so each instance is meant to describe a single table.
 */
public class EntityMaker {

	/**
	 * Starts empty. connectDB sets it to the table's logical name, falling back to tableString.
	 * Generated type and procedure names are built from it: logical name Item gives ItemEntity,
	 * ItemEntityReference and sp_ins_Item.
	 */
	String classNameString		= "";
	/**
	 * Physical table name. It must be set before connectDB, which embeds it in every catalog query
	 * and in the column-metadata query.
	 */
	String tableString			= "";
	
	/**
	 * FieldEntity descriptors in table column order. A descriptor's index is used both to build
	 * its getter name and, plus one, as its JDBC column position in the generated result-set
	 * readers.
	 */
	Vector			vector 				= new Vector();
	/**
	 * Proper-cased names of tables that this table's foreign keys point to. It is used only to
	 * build the single logical-name query in connectDB.
	 */
	Vector			referenceVector 	= new Vector();
	/**
	 * Distinct logical names of referenced tables. Each one becomes an <Name>EntityReference field
	 * in generateField and a cache check in methodValidate.
	 */
	Vector			logicalVector 		= new Vector();
	/**
	 * Maps a local foreign-key column name to its FieldEntityReference. connectDB sets bForeignKey
	 * only for columns that have an entry here, so the lookups in generateGetter and
	 * generateSetter find one.
	 */
	Hashtable		referenceHashtable 	= new Hashtable();
	/**
	 * Maps a physical table name to its logical name. Only the first physical table seen for a
	 * given logical name is stored.
	 */
	Hashtable		logicalHashtable 	= new Hashtable();
	/**
	 * Maps a physical column name to its documented logical name. connectDB uses it to choose each
	 * descriptor's aliasString.
	 */
	Hashtable		fieldHashtable 		= new Hashtable();
	Hashtable		referenceFieldHashtable 	= new Hashtable();

	/**
	 * Physical table of the parent class, resolved by connectDB. It stays null when
	 * parentClassString is null or co_doc_tbl has no matching logical name.
	 */
	String	parentTableString 	= null;
	/**
	 * Optional parent class name, simple or dotted. While it is null, methodResolveParent emits
	 * nothing and connectDB skips the parent lookup.
	 */
	String	parentClassString	= null;
	
	/**
	 * Optional class names of child entities. When it is null or empty, haveChilds() is false and
	 * every child-related generator returns empty text. Each name is reduced to its simple name
	 * and suffixed with Collection.
	 */
	Vector	childsVector	= null;
	
	/**
	 * Holds only the references whose primary table equals parentTableString. methodResolveParent
	 * copies parent values into exactly these foreign-key columns.
	 */
	Hashtable parentHashtable = new Hashtable();;
 
public EntityMaker() {
	super();
}

/**
 * One foreign-key link from sp_fkeys. tableString is the referenced table, columnString the local
 * column, columnForeignString the referenced column (replaced by its logical name when
 * documented), and logicalTableString the referenced table's logical name. It is an inner class,
 * so connectDB creates instances with this.new.
 */
public class FieldEntityReference {
	String tableString 	= "";
	String columnString = "";
	String columnForeignString = "";
	String logicalTableString = "";
}

/**
 * Assembles the complete source: package line, header with the current date, imports, class
 * declaration, then each generator's output in a fixed order, then the closing brace. Generators
 * for absent features (no parent, no children, no identity column) contribute empty strings. The
 * per-column generators all read vector and the tables filled by connectDB, so both must be ready
 * before this call.
 */
public String getClassString() {

	return new StringBuffer()
		.append("package ").append(Maker.packageString).append("; \r\n")
		.append("/** \r\n")
		.append("* Insert the type's description here. \r\n")
		.append(" * Creation date: ").append(new Date()).append(" \r\n")
		.append(" * @author: \r\n")
		.append(" */ \r\n")
		.append("import java.sql.PreparedStatement; \r\n")
		.append("import java.sql.SQLException; \r\n")
		.append("import java.sql.Timestamp; \r\n")
		.append("import java.sql.ResultSet; \r\n")
		.append("import java.text.SimpleDateFormat; \r\n")
		.append("import java.util.*;  \r\n")
		.append("import ar.com.synthesis.file.*; \r\n")
		.append("import ar.com.synthesis.xml.*;  \r\n")
		.append("import ar.com.synthesis.sql.*;  \r\n")
		.append("import ar.com.synthesis.util.*; \r\n")
		.append("import ar.com.synthesis.application.ResourceServer; \r\n")
		.append("import ar.com.synthesis.arts.ArtsResourceServer; \r\n")
		.append("import ar.com.synthesis.entity.Entity; \r\n")
		.append("import ar.com.synthesis.entity.EntityReference; \r\n")
		.append("   \r\n")
		.append("public final class ").append(classNameString).append("Entity extends ArtsEntity {  \r\n")
		.append("   \r\n")
		.append(generateField())
		.append(generateConstructor())
		.append(generateSetter())
		.append(generateGetter())
		.append(methodSetSelectFromResultSet())
		.append(methodSetInsertPreparedStatement())
		.append(methodSetUpdatePreparedStatement())
		.append(methodSetDeletePreparedStatement())
		.append(methodGetSelectString())
		.append(methodGetInsertString())
		.append(methodGetUpdateString())
		.append(methodGetDeleteString())
		.append(methodGetSelectStringForStatement())
		.append(methodGetInsertStringForStatement())
		.append(methodGetUpdateStringForStatement())
		.append(methodGetDeleteStringForStatement())
		.append(methodEquals())
		.append(methodReturnValue())
		.append(methodSetValueFromEntity())
		.append(methodToString())
		.append(methodGetEntityReference())
		.append(methodGetEntityFactory())
		.append(methodResolveParent())
		.append(methodSetChildsValueFromEntity())
		.append(methodSetChildsFromSelect())
		.append(methodSetParent())
		.append(methodEqualsChilds())
		.append(methodUpdateChilds())
		.append(methodDeleteChilds())
		.append(methodInsertChilds())
		.append(methodHasIndentity())
		.append("   \r\n")
		.append("}  \r\n").toString();

}
/**
 * Emits the protected fields. Each non-foreign-key column gets a field initialised by
 * getReturnType, each logical referenced table gets a reference object, and each child class gets
 * a collection constructed with this. For example, a VARCHAR column aliased Description gives
 * "protected String   description = null;".
 */
public String generateField() {

	String _string = "";

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
	FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
	
		// Foreign-key columns get no field of their own, because their getters and setters store
		// the value in the matching reference object.
		if(!_fieldEntity.bForeignKey){
			_string = new StringBuffer()
				.append(_string)
				.append("\t").append("protected ").append(_fieldEntity.javaString)
				.append("   ").append(toLowerCase(_fieldEntity.aliasString)).append(" = ").append(getReturnType(_fieldEntity))
				.append(";\r\n").toString();
	    }
	}
	
	for(int _iIndex=0;_iIndex<logicalVector.size();_iIndex++){
	
		// A logical name Store yields "protected StoreEntityReference   storeEntityReference = new
		// StoreEntityReference();", the object that the foreign-key accessors delegate to.
		_string = new StringBuffer()
		.append(_string)
		.append("\t").append("protected ").append((String) logicalVector.elementAt(_iIndex)).append("EntityReference")
		.append("   ").append(toLowerCase((String) logicalVector.elementAt(_iIndex))).append("EntityReference = new ")
		.append((String) logicalVector.elementAt(_iIndex)).append("EntityReference();\r\n").toString();

	}

	if(haveChilds()){
		for(int _iIndex=0;_iIndex<childsVector.size();_iIndex++){
		
			// A child named a.b.Line yields "protected LineCollection lineCollection = new
			// LineCollection(this);", so each collection knows its owning entity from construction
			// on.
			_string = new StringBuffer()
			.append(_string)
			.append("\t").append("protected ").append(truncateClassName((String) childsVector.elementAt(_iIndex))).append("Collection ")
			.append(toLowerCase(truncateClassName((String) childsVector.elementAt(_iIndex)))).append("Collection = new ")
			.append(truncateClassName((String) childsVector.elementAt(_iIndex))).append("Collection(this);\r\n").toString();

		}
	
	}
	
	_string = new StringBuffer().append(_string).append("\r\n").toString();
	
	return _string;
}
/**
 * Emits equals(Object). The generated method casts the argument, compares every column getter pair
 * joined by &&, and ends the chain with equalsChilds on the cast object. Any exception, including
 * a failed cast, falls through to return false. The call to equalsChilds is emitted even when
 * methodEqualsChilds emits nothing, so the generated class relies on that name being available.
 */
public String methodEquals() {

	String _classNameString = new StringBuffer().append(classNameString).append("Entity").toString();
	String _string = "\tpublic boolean equals(Object _object) {\r\n";

		_string += new StringBuffer()
		.append("\t\ttry {\r\n")
		.append("\t\t\t").append(_classNameString).append(" _").append(toLowerCase(_classNameString)).append(" = (")
		.append(_classNameString).append(") _object; \r\n")
		.append("\t\t\tif ( ").toString();

		for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
			// Clauses after the first are indented onto new lines. Each clause ends with "&&", so
			// the fixed equalsChilds clause appended after the loop closes the condition.
			if(_iIndex!=0) _string = new StringBuffer().append(_string).append("\t\t\t\t").toString();

			FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
			// Object-typed columns go through EntityUtilities.equals. Columns whose bObject was
			// cleared (BIT, via getReturnType) compare with ==.
			if(_fieldEntity.bObject){
				_string = new StringBuffer()
				.append(_string).append("EntityUtilities.equals(").append(methodGet(_iIndex)).append(", _").append(toLowerCase(_classNameString)).append(".")
				.append(methodGet(_iIndex)).append(") && \r\n").toString();
			}
			else{
				_string = new StringBuffer()
				.append(_string).append(methodGet(_iIndex)).append(" == _").append(toLowerCase(_classNameString)).append(".")
				.append(methodGet(_iIndex)).append(" && \r\n").toString();
			}
		}

		_string = new StringBuffer()
		.append(_string)
		.append("\t\t\t\tequalsChilds(_").append(toLowerCase(_classNameString))
		.append(")) {\r\n").toString();

		_string = new StringBuffer().append(_string)
		.append("\t\t\t\t return true;\r\n").toString();

		_string = new StringBuffer().append(_string)
		.append("\t\t\t}\r\n").toString();

		_string = new StringBuffer().append(_string)
		.append("\t\t\r\n").toString();

		_string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();
		_string = new StringBuffer().append(_string).append("\t\tcatch(Exception _exception) {\r\n").toString();
		_string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();
		_string = new StringBuffer().append(_string).append("\t\treturn false;\r\n").toString();
		_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();

	return _string;
}
/**
 * Emits one public final getter per column, named get plus the proper-cased alias. A plain column
 * returns its field. A foreign-key column returns the reference object's getter for the referenced
 * column: local StoreId referencing Store.Id gives "return storeEntityReference.getId();".
 * Children add a get<Child>Collection accessor.
 */
public String generateGetter() {

	String _string = "";

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
	FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
	
			_string = new StringBuffer()
				.append(_string)
				.append("\t").append("public final ").append(_fieldEntity.javaString)
				.append(" get").append(toProperCase(_fieldEntity.aliasString)).append("() {\r\n").toString();

			if(!_fieldEntity.bForeignKey)
				_string = new StringBuffer().append(_string).append("\t\t return ").append(toLowerCase(_fieldEntity.aliasString))
				.append(";\r\n").toString();
			else
			{
				// The lookup uses the physical column name, the same key connectDB stored.
				// columnForeignString is appended as stored, without case change.
				FieldEntityReference _fieldEntityReference = (FieldEntityReference) referenceHashtable.get(_fieldEntity.nameString);
				_string = new StringBuffer().append(_string).append("\t\t return ")
				.append(toLowerCase(_fieldEntityReference.logicalTableString)).append("EntityReference").append(".get")
				.append(_fieldEntityReference.columnForeignString).append("(); \r\n").toString();
			}
			_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	}
	
	if(haveChilds()){
		for(int _iIndex=0;_iIndex<childsVector.size();_iIndex++){
			// The child accessor name and field come from the same simple class name: child
			// a.b.Line gives getLineCollection() returning lineCollection.
			_string = new StringBuffer()
					.append(_string).append("\t")
					.append("public final ").append(truncateClassName((String) childsVector.elementAt(_iIndex))).append("Collection").append(" get")
					.append(	truncateClassName((String) childsVector.elementAt(_iIndex))			).append("Collection").append("() { \r\n").toString();
			_string = new StringBuffer().append(_string).append("\t\treturn ")
					.append(	toLowerCase(truncateClassName((String) childsVector.elementAt(_iIndex)))			).append("Collection;\r\n")
					.append("\t}\r\n").toString();
		}
	}

	_string = new StringBuffer().append(_string).append("\r\n").toString();
	
	return _string;
}
/**
 * Emits one public final setter per column, taking a parameter named underscore plus the
 * lower-cased alias. Foreign-key setters forward the value to the reference object, for example
 * storeEntityReference.setId(_storeId), rather than to a field.
 */
public String generateSetter() {

	String _string = "";
	
	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
	
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		_string = new StringBuffer()
			.append(_string)
			.append("\t").append("public final void set").append(toProperCase(_fieldEntity.aliasString))
			.append("(").append(_fieldEntity.javaString).append(" _").append(toLowerCase(_fieldEntity.aliasString)).append(") {\r\n").toString();

		// Foreign-key columns must take the else branch, because generateField emitted no field
		// for them.
		if(!_fieldEntity.bForeignKey)
			_string = new StringBuffer().append(_string).append("\t\t")
			.append(toLowerCase(_fieldEntity.aliasString)).append(" = _")
			.append(toLowerCase(_fieldEntity.aliasString)).append(";\r\n").toString();
		else
		{
			FieldEntityReference _fieldEntityReference = (FieldEntityReference) referenceHashtable.get(_fieldEntity.nameString);
			_string = new StringBuffer().append(_string).append("\t\t ")
			.append(toLowerCase(_fieldEntityReference.logicalTableString)).append("EntityReference").append(".set")
			.append(_fieldEntityReference.columnForeignString)
			.append("(_").append(toLowerCase(_fieldEntity.aliasString)).append("); \r\n").toString();
		}
		_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	}
	
	if(haveChilds()){
		for(int _iIndex=0;_iIndex<childsVector.size();_iIndex++){
			// The child setter is named set<Child>, while the getter is get<Child>Collection.
			// Child a.b.Line gives setLine(LineCollection _lineCollection).
			_string = new StringBuffer()
					.append(_string).append("\tpublic final void set").append(	truncateClassName((String) childsVector.elementAt(_iIndex))			).append("(")
					.append(	truncateClassName((String) childsVector.elementAt(_iIndex))			).append("Collection").append(" _")
					.append(	toLowerCase(truncateClassName((String) childsVector.elementAt(_iIndex)))			).append("Collection")
					.append(") { \r\n").toString();
			_string = new StringBuffer().append(_string).append("\t\t")
					.append(	toLowerCase(truncateClassName((String) childsVector.elementAt(_iIndex)))			)
					.append("Collection = _").append(	toLowerCase(truncateClassName((String) childsVector.elementAt(_iIndex)))			)
					.append("Collection;\r\n")
					.append("\t}\r\n").toString();
		}
	}

	_string = new StringBuffer().append(_string).append("\r\n").toString();
	
	return _string;
}
/**
 * Emits a public no-argument constructor that only calls super().
 */
public String generateConstructor() {
	
	return new StringBuffer()
			.append("\t").append("public ").append(classNameString).append("Entity(){ \r\n")
			.append("\t\tsuper(); \r\n")
			.append(" \t} \r\n")
			.append(" \r\n")
			.toString();
}
/**
 * Builds the getter call text for the column at _iIndex from its alias: alias storeId gives
 * getStoreId(). The ForStatement and equality generators all name columns this way.
 */
public String methodGet(int _iIndex) {

	FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
	return new StringBuffer().append("get").append(toProperCase(_fieldEntity.aliasString)).append("()").toString();
}
/**
 * For String columns, wraps the getter as String.valueOf(getter).replace("'", "''"), so single
 * quotes in a value are doubled inside the quoted SQL literal built by the ForStatement
 * generators. Every other type gets the plain getter text.
 */
private String methodGetForStatement(FieldEntity _fieldEntity, int _iIndex) {
	if(_fieldEntity.javaString.equals("String")) {
		return new StringBuffer().append("String.valueOf(").append(methodGet(_iIndex))
			.append(").replace(\"'\", \"''\")").toString();
	}
	return methodGet(_iIndex);
}
/**
 * Builds setter call text around an arbitrary argument expression. Index 2 with alias storeId and
 * argument _resultSet.getInt(3) gives setStoreId(_resultSet.getInt(3)).
 */
public String methodSet(int _iIndex,String _argumentString) {

	FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
	return new StringBuffer().append("set").append(toProperCase(_fieldEntity.aliasString))
				.append("(").append(_argumentString).append(")").toString();
}
/**
 * Emits setSelectFromResultSet. The generated method calls super first, then reads every column by
 * position _iIndex + 1. The select procedure must therefore return the columns in the table's
 * metadata order.
 */
public String methodSetSelectFromResultSet() {

	String _string = "\tpublic void setSelectFromResultSet(ResultSet _resultSet) throws SQLException, NotFoundException{ \r\n"+
					 "\t\tsuper.setSelectFromResultSet(_resultSet); \r\n";
	
	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		
		// The default reader is _resultSet.get plus convert's suffix, so an INTEGER column becomes
		// _resultSet.getInt(n).
		String _parameterString = new StringBuffer().append("_resultSet.get").append(_fieldEntity.typeString)
		.append("(").append(_iIndex+1).append(")").toString();

		// Wrapper types read through EntityUtilities instead. A primary-key INTEGER at position 3
		// has javaString ID and gives setStoreId(EntityUtilities.getID(_resultSet ,3)).
		if(_fieldEntity.javaString.equals("ID") || _fieldEntity.javaString.equals("IntWrapper") 
			|| _fieldEntity.javaString.equals("ShortWrapper")
			|| _fieldEntity.javaString.equals("FloatWrapper")) {
			_parameterString = new StringBuffer().append("EntityUtilities.get").append(_fieldEntity.javaString)
			.append("(_resultSet ,").append(_iIndex+1).append(")").toString();
		}
		_string = new StringBuffer().append(_string).append("\t\t")
					.append(methodSet(_iIndex,_parameterString)).append(";\r\n").toString();
	}

	_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	return _string;
}
/**
 * Emits setInsertPreparedStatement binding every non-identity column. _iCount runs separately from
 * _iIndex so parameter numbers stay contiguous. Columns [Id identity, Name, Price] bind Name to 1
 * and Price to 2, matching the two placeholders of methodGetInsertString.
 */
public String methodSetInsertPreparedStatement() {

	String	_string = "\tprotected void setInsertPreparedStatement(PreparedStatement _preparedStatement) throws SQLException { \r\n";
	int		_iCount	= 1;
	
	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
	FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		if(!_fieldEntity.bIdentity){
			_string = new StringBuffer().append(_string).append("\t\t")
			.append(generateSetterPreparedStatement(_fieldEntity,_iIndex,_iCount)).append(";\r\n").toString();
			_iCount ++;
		}
	}

	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * Binds every column, including identity and key columns, numbered 1 to n in column order. This
 * matches the n placeholders emitted by methodGetUpdateString.
 */
public String methodSetUpdatePreparedStatement() {

	String	_string = "\tprotected void setUpdatePreparedStatement(PreparedStatement _preparedStatement) throws SQLException { \r\n";
	int		_iCount	= 1;
	
	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
	FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
			_string = new StringBuffer().append(_string).append("\t\t")
			.append(generateSetterPreparedStatement(_fieldEntity,_iIndex,_iCount)).append(";\r\n").toString();
			_iCount ++;
	}

	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * Binds only the primary-key columns (bReadOnly) with contiguous numbers. The same filter is used
 * by methodGetDeleteString and methodGetSelectString, so the counts agree.
 */
public String methodSetDeletePreparedStatement() {

	String	_string = "\tprotected void setDeletePreparedStatement(PreparedStatement _preparedStatement) throws SQLException { \r\n";
	int		_iCount	= 1;
	
	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
	FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		if(_fieldEntity.bReadOnly){
			_string = new StringBuffer().append(_string).append("\t\t")
			.append(generateSetterPreparedStatement(_fieldEntity,_iIndex,_iCount)).append(";\r\n").toString();
			_iCount ++;
		}
	}

	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * Emits getInsertString, returning "execute sp_ins_<class> " followed by "?," for each
 * non-identity column. The substring then drops the last comma: two insertable columns give
 * "execute sp_ins_Item ?,?". With no insertable column, the substring removes the space after the
 * class name instead.
 */
public String methodGetInsertString() {
	
	String	_string = "\tpublic String getInsertString() { \r\n";
	_string = new StringBuffer().append(_string).append(" \t\treturn \"execute sp_ins_").append(classNameString).append(" ").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);

		if(!_fieldEntity.bIdentity)
			_string = new StringBuffer().append(_string).append("?,").toString();
	}

	_string = new StringBuffer().append(_string.substring(0,_string.length()-1)).append("\";\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * Same construction with one placeholder for every column, in the order setUpdatePreparedStatement
 * binds them.
 */
public String methodGetUpdateString() {
	
	String	_string = "\tpublic String getUpdateString() { \r\n";
	_string = new StringBuffer().append(_string).append(" \t\treturn \"execute sp_upd_").append(classNameString).append(" ").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		_string = new StringBuffer().append(_string).append("?,").toString();
	}

	_string = new StringBuffer().append(_string.substring(0,_string.length()-1)).append("\";\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * One placeholder per primary-key column, so the delete procedure receives only the key values.
 */
public String methodGetDeleteString() {
	
	String	_string = "\tpublic String getDeleteString() { \r\n";
	_string = new StringBuffer().append(_string).append(" \t\treturn \"execute sp_del_").append(classNameString).append(" ").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		if(_fieldEntity.bReadOnly)
			_string = new StringBuffer().append(_string).append("?,").toString();
	}

	_string = new StringBuffer().append(_string.substring(0,_string.length()-1)).append("\";\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * The select procedure is also called with primary-key placeholders only, which makes it a keyed
 * single-row lookup in the generated class.
 */
public String methodGetSelectString() {
	
	String	_string = "\tpublic String getSelectString() { \r\n";
	_string = new StringBuffer().append(_string).append(" \t\treturn \"execute sp_get_").append(classNameString).append(" ").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		if(_fieldEntity.bReadOnly)
			_string = new StringBuffer().append(_string).append("?,").toString();
	}

	_string = new StringBuffer().append(_string.substring(0,_string.length()-1)).append("\";\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * Emits getInsertStringForStatement, which puts the values themselves into the SQL text instead of
 * placeholders. Each non-identity column appends a closing quote, " + ", a value expression and +
 * ",", so the generated return statement alternates literal pieces and expressions. The final
 * substring strips the last comma and the literal is closed.
 */
public String methodGetInsertStringForStatement() {
	
	String _crlfString = "";
	
	String _string = "\tpublic String getInsertStringForStatement() { \r\n";
	_string = new StringBuffer().append(_string).append("\t\treturn \"execute sp_ins_").append(classNameString).append(" ").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){

		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);

		if(!_fieldEntity.bIdentity){
		String _parameterString = methodGetForStatement(_fieldEntity, _iIndex);
		// Wrapper types become text through getStringValue(). java.util.Date values become text
		// through simpleDateFormat.format, which the generated code uses as it stands.
		if(_fieldEntity.javaString.equals("ID") || _fieldEntity.javaString.equals("IntWrapper") || _fieldEntity.javaString.equals("ShortWrapper") 
			|| _fieldEntity.javaString.equals("FloatWrapper")) {
			_parameterString = new StringBuffer().append(_parameterString).append(".getStringValue()").toString();
		} 
		else{
			if(_fieldEntity.javaString.equals("java.util.Date")) {
				_parameterString = new StringBuffer().append("simpleDateFormat.format(").append(_parameterString).append(")").toString();
			} 
		}
		// Quoting comes after formatting, so a String column Name ends as "'" +
		// String.valueOf(getName()).replace(...) + "'".
		if(_fieldEntity.javaString.equals("java.util.Date")	|| _fieldEntity.javaString.equals("String")) {
			_parameterString = new StringBuffer().append("\"'\" + ").append(_parameterString).append(" + \"'\"").toString();
		}

		_crlfString = "";
		// Line breaks are keyed to _iIndex, not to emitted pieces. If the first column is skipped
		// as identity, the first emitted piece still starts on a new line.
		if(_iIndex >0) {_crlfString = "\r\n";}
		
		// Object-typed columns get a null guard, ((getter == null)? "null" : expr ), so a missing
		// value becomes the SQL keyword null rather than a quoted string.
		if(_fieldEntity.bObject)
		_string = new StringBuffer()
		.append(_string)
		.append("\" + ").append(_crlfString).append(" ((").append(methodGet(_iIndex))
		.append(" == null)? \"null\" : ").append(_parameterString).append(" )").append("+ \",").toString();
		else
		
		_string = new StringBuffer()
		.append(_string)
		.append("\" + ").append(_crlfString).append(_parameterString).append("+ \",").toString();
		}
	}

	_string = new StringBuffer().append(_string.substring(0,_string.length()-1)).append("\";\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * Emits getUpdateStringForStatement with the same expression building as the insert variant, but
 * for every column, including identity and key columns.
 */
public String methodGetUpdateStringForStatement() {
	
	String _crlfString = "";
	String _string = "\tpublic String getUpdateStringForStatement() { \r\n";
	_string = new StringBuffer().append(_string).append("\t\treturn \"execute sp_upd_").append(classNameString).append(" ").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);

		String _parameterString = methodGetForStatement(_fieldEntity, _iIndex);
		if(_fieldEntity.javaString.equals("ID") || _fieldEntity.javaString.equals("IntWrapper") || _fieldEntity.javaString.equals("ShortWrapper") 
			|| _fieldEntity.javaString.equals("FloatWrapper")) {
			_parameterString = new StringBuffer().append(_parameterString).append(".getStringValue()").toString();
		} 
		else{
			if(_fieldEntity.javaString.equals("java.util.Date")) {
				_parameterString = new StringBuffer().append("simpleDateFormat.format(").append(_parameterString).append(")").toString();
			} 
		}
		if(_fieldEntity.javaString.equals("java.util.Date")	|| _fieldEntity.javaString.equals("String")) {
			_parameterString = new StringBuffer().append("\"'\" + ").append(_parameterString).append(" + \"'\"").toString();
		}

		_crlfString = "";
		if(_iIndex >0) {_crlfString = "\r\n";}
		
		if(_fieldEntity.bObject)
		_string = new StringBuffer()
		.append(_string)
		.append("\" + ").append(_crlfString).append(" ((").append(methodGet(_iIndex))
		.append(" == null)? \"null\" : ").append(_parameterString).append(" )").append("+ \",").toString();
		else
		
		_string = new StringBuffer()
		.append(_string)
		.append("\" + ").append(_crlfString).append(_parameterString).append("+ \",").toString();
	}

	_string = new StringBuffer().append(_string.substring(0,_string.length()-1)).append("\";\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * Emits getDeleteStringForStatement over the primary-key columns only, with the same quoting and
 * null guards as the insert variant.
 */
public String methodGetDeleteStringForStatement() {
	
	String _crlfString = "";
	
	String _string = "\tpublic String getDeleteStringForStatement() { \r\n";
	_string = new StringBuffer().append(_string).append("\t\treturn \"execute sp_del_").append(classNameString).append(" ").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		if(_fieldEntity.bReadOnly){

		String _parameterString = methodGetForStatement(_fieldEntity, _iIndex);
		if(_fieldEntity.javaString.equals("ID") || _fieldEntity.javaString.equals("IntWrapper") || _fieldEntity.javaString.equals("ShortWrapper") 
			|| _fieldEntity.javaString.equals("FloatWrapper")) {
			_parameterString = new StringBuffer().append(_parameterString).append(".getStringValue()").toString();
		} 
		else{
			if(_fieldEntity.javaString.equals("java.util.Date")) {
				_parameterString = new StringBuffer().append("simpleDateFormat.format(").append(_parameterString).append(")").toString();
			} 
		}
		if(_fieldEntity.javaString.equals("java.util.Date")	|| _fieldEntity.javaString.equals("String")) {
			_parameterString = new StringBuffer().append("\"'\" + ").append(_parameterString).append(" + \"'\"").toString();
		}

		_crlfString = "";
		if(_iIndex >0) {_crlfString = "\r\n";}
		
		if(_fieldEntity.bObject)
			_string = new StringBuffer()
			.append(_string)
			.append("\" + ").append(_crlfString).append(" ((").append(methodGet(_iIndex))
			.append(" == null)? \"null\" : ").append(_parameterString).append(" )").append("+ \",").toString();
			else
			
			_string = new StringBuffer()
			.append(_string)
			.append("\" + ").append(_crlfString).append(_parameterString).append("+ \",").toString();
		}
	}

	_string = new StringBuffer().append(_string.substring(0,_string.length()-1)).append("\";\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * Emits validate only when the table has referenced tables; otherwise returns empty text. The
 * generated method casts the resource server and calls containsKey<Name>EntityReferenceCache for
 * each reference object: logical name Store gives
 * containsKeyStoreEntityReferenceCache(storeEntityReference).
 */
public String methodValidate() {

	String _string = "";
	if(logicalVector.size() != 0){
		_string = new StringBuffer()
		.append(_string).append("\tpublic void validate(ResourceServer _resourceServer) throws Exception {\r\n").toString();
		_string = new StringBuffer()
		.append(_string).append("\t\tArtsResourceServer _artsResourceServer = (ArtsResourceServer) _resourceServer;\r\n").toString();
	
		for(int _iIndex=0;_iIndex<logicalVector.size();_iIndex++){
			_string = new StringBuffer()
			.append(_string)
			.append("\t\t_artsResourceServer.containsKey")
			.append(toProperCase((String) logicalVector.elementAt(_iIndex)))
			.append("EntityReferenceCache(")
			.append(toLowerCase((String) logicalVector.elementAt(_iIndex)))
			.append("EntityReference").append(");\r\n").toString();
		}
	
		_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	}
	return _string;
}
/**
 * Emits getSelectStringForStatement over the primary-key columns. Unlike the other ForStatement
 * builders, it emits no null guard and no line breaks between pieces.
 */
public String methodGetSelectStringForStatement() {
	
	String _string = "\tpublic String getSelectStringForStatement() { \r\n";
	_string = new StringBuffer().append(_string).append("\t\treturn \"execute sp_get_").append(classNameString).append(" ").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		if(_fieldEntity.bReadOnly){

		String _parameterString = methodGetForStatement(_fieldEntity, _iIndex);
		if(_fieldEntity.javaString.equals("ID") || _fieldEntity.javaString.equals("IntWrapper") 
			|| _fieldEntity.javaString.equals("ShortWrapper") || _fieldEntity.javaString.equals("FloatWrapper")) {
			_parameterString = new StringBuffer().append(_parameterString).append(".getStringValue()").toString();
		} 
		else{
			if(_fieldEntity.javaString.equals("java.util.Date")) {
				_parameterString = new StringBuffer().append("simpleDateFormat.format(").append(_parameterString).append(")").toString();
			} 
		}
		if(_fieldEntity.javaString.equals("java.util.Date")	|| _fieldEntity.javaString.equals("String")) {
			_parameterString = new StringBuffer().append("\"'\" + ").append(_parameterString).append(" + \"'\"").toString();
		}
		_string = new StringBuffer().append(_string).append("\" + ").append(_parameterString).append("+ \",").toString();
		}
	}

	_string = new StringBuffer().append(_string.substring(0,_string.length()-1)).append("\";\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
	return _string;
}
/**
 * Emits returnValue, which after super reads generated identity values back into the entity.
 * _iPosition counts only identity columns, so the first one reads position 1 wherever it sits in
 * the table. [Name, Id identity] gives setId(EntityUtilities.getID(_resultSet ,1)).
 */
public String methodReturnValue() {

	String _string = "\tprotected void returnValue(ResultSet _resultSet) throws SQLException, NotFoundException{\r\n";
	_string = new StringBuffer().append(_string).append("\tsuper.returnValue(_resultSet);\r\n").toString();

	int _iPosition = 1;
	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);

		if(_fieldEntity.bIdentity){
			String _parameterString = new StringBuffer().append("_resultSet.get").append(_fieldEntity.typeString)
			.append("(").append(_iPosition).append(")").toString();
			if(_fieldEntity.javaString.equals("ID") || _fieldEntity.javaString.equals("IntWrapper") || _fieldEntity.javaString.equals("ShortWrapper")
				|| _fieldEntity.javaString.equals("FloatWrapper")) {
				_parameterString = new StringBuffer().append("EntityUtilities.get").append(_fieldEntity.javaString)
				.append("(_resultSet ,").append(_iPosition).append(")").toString();
			}
			_string = new StringBuffer().append(_string).append("\t\t")
						.append(methodSet(_iIndex,_parameterString)).append(";\r\n").toString();
			_iPosition++;
		}
	}

	_string = new StringBuffer().append(_string).append("\t}\r\n").toString();
	return _string;
}

/**
 * Emits getEntityReference. The generated method builds a new <class>EntityReference and copies
 * each primary-key column into it through the setter of the same name, so the reference carries
 * only key values.
 */
public String methodGetEntityReference() {
	String _classNameReferenceString = new StringBuffer().append(classNameString).append("EntityReference").toString();
	String _string = "\tpublic EntityReference getEntityReference() {\r\n";

	_string = new StringBuffer().append(_string).append("\t\t").append(_classNameReferenceString).append(" _")
	.append(toLowerCase(_classNameReferenceString)).append(" = new ").append(_classNameReferenceString).append("();\r\n").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);

		if(_fieldEntity.bReadOnly){
			String _getString = methodGet(_iIndex);
			// IntWrapper values are converted with convertID() before being passed to the
			// reference setter; every other type passes the getter value as is.
			if (_fieldEntity.javaString.equals("IntWrapper")) {
				_getString = new StringBuffer().append(_getString).append(".convertID()").toString();
			}
		
			_string = new StringBuffer().append(_string).append("\t\t_")
			.append(toLowerCase(_classNameReferenceString)).append(".")
			.append(	methodSet(_iIndex,_getString)			)
			.append(";\r\n").toString();
		}
	}
	_string = new StringBuffer().append(_string).append("\t\treturn _")
	.append(toLowerCase(_classNameReferenceString)).append(";\r\n").toString();

	_string = new StringBuffer().append(_string).append("\t}\r\n").toString();
	return _string;
}
/**
 * Emits setValueFromEntity, which merges meaningful values from another entity of this class and
 * then calls super.setValueFromEntity. The cast comes first, so a ClassCastException from a
 * different entity type is caught silently: nothing is copied and super is not called.
 */
public String methodSetValueFromEntity() {

	String _classNameString = new StringBuffer().append(classNameString).append("Entity").toString();
	String _string = "\tpublic void setValueFromEntity(Entity _entity) {\r\n";

	_string = new StringBuffer()
	.append(_string).append("\t\t try {\r\n")
	.append("\t\t\t ").append(_classNameString).append(" _").append(toLowerCase(_classNameString))
	.append(" = (").append(_classNameString).append(") _entity; \r\n").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
	
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		// Object-typed columns are copied only when non-null, so a partially filled source never
		// blanks fields that already have values.
		if(_fieldEntity.bObject){

			_string = new StringBuffer()
			.append(_string)
			.append("\t\t\tif ( _").append(toLowerCase(_classNameString))
			.append(".")
			.append(methodGet(_iIndex))
			.append(" != null ) { \r\n ").toString();

			_string = new StringBuffer()
			.append(_string).append("\t\t\t\t ")
			.append(methodSet(_iIndex," _" + toLowerCase(_classNameString) + "." + methodGet(_iIndex))).append(";\r\n ").toString();
			_string = new StringBuffer().append(_string).append("\t\t\t} \r\n ").toString();
			
		}
		else{
			_string = new StringBuffer()
			.append(_string)
			.append("\t\t\t if ( _").append(toLowerCase(_classNameString))
			.append(".")
			.append(methodGet(_iIndex))
			.append(_fieldEntity.javaString.equals("boolean") ? " != false ) { \r\n " : " != 0 ) { \r\n ").toString();

			_string = new StringBuffer()
			.append(_string).append("\t\t\t\t ")
			.append(methodSet(_iIndex," _" + toLowerCase(_classNameString) + "." + methodGet(_iIndex))).append(";\r\n ").toString();
			_string = new StringBuffer()
			.append(_string).append("\t\t\t } \r\n ").toString();
		}
	}
	
	_string = new StringBuffer()
	.append(_string).append("\t\t\tsuper.setValueFromEntity(_entity);\r\n ").toString();

	_string = new StringBuffer()
	.append(_string).append("\t\t}\r\n ").toString();

	_string = new StringBuffer()
	.append(_string).append("\t\tcatch(ClassCastException _classCastException) {\r\n ").toString();

	_string = new StringBuffer()
	.append(_string).append("\t\t}\r\n ").toString();

	_string = new StringBuffer()
	.append(_string).append("\t}\r\n ").toString();
	
	
	return _string;
}
/**
 * Emits toString, concatenating alias = [value] pairs. Two columns give "Id = [" + getId()+ "], "
 * + "Name = [" + getName()+ "], ". With no columns, the generated return statement has no
 * expression.
 */
public String methodToString() {

	String _classNameString = new StringBuffer().append(classNameString).append("Entity").toString();
	String _string = "\tpublic String toString () {\r\n";

	_string = new StringBuffer()
	.append(_string).append("\t\t  return ").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
	
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
		
		// The joining " + " and line break go before every pair except the first, so no operator
		// dangles before the closing semicolon.
		if(_iIndex!=0) _string = new StringBuffer().append(_string).append(" + \r\n\t\t\t").toString();

			_string = new StringBuffer()
			.append(_string).append(" \"").append(_fieldEntity.aliasString).append(" = [\" + ")
			.append(methodGet(_iIndex)).append("+ \"], \" ").toString();
	}
	
	_string = new StringBuffer()
	.append(_string).append(";\r\n\t}\r\n ").toString();
	
	return _string;
}
/**
 * Upper-cases only the first character and keeps the rest: storeId becomes StoreId. Empty input
 * throws StringIndexOutOfBoundsException from charAt(0).
 */
public static String toProperCase(String _string){
	char _cUpper = Character.toUpperCase(_string.charAt(0));
	return new StringBuffer().append(_cUpper).append(_string.substring(1)).toString();
}
/**
 * Lower-cases only the first character: ItemEntity becomes itemEntity, which is how generated
 * field and variable names are formed. Empty input throws like toProperCase.
 */
public static String toLowerCase(String _string){
	char _cLower = Character.toLowerCase(_string.charAt(0));
	return new StringBuffer().append(_cLower).append(_string.substring(1)).toString();
}
/**
 * Emits resolveParent when a parent class is configured. The generated method returns at once
 * while parentEntity is null, casts it to the parent's simple class name, and copies the
 * referenced value into each foreign-key column that points to the parent table. A
 * ClassCastException is printed, not rethrown.
 */
public String methodResolveParent() {
	
	if(parentClassString == null) return "";

	String _parentClassString = truncateClassName(parentClassString);

	String _string = "\tpublic void resolveParent() {\r\n";

	_string = new StringBuffer().append(_string).append("\t\ttry {\r\n").toString();

	_string = new StringBuffer().append(_string).append("\t\t\tif (parentEntity == null) {\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t\t\t   return;\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t\t\t}\r\n").toString();

	_string = new StringBuffer().append(_string).append("\t\t\t").append(_parentClassString).append(" _")
	.append(toLowerCase(_parentClassString)).append(" = (").append(_parentClassString).append(") parentEntity; \r\n").toString();

	_string = new StringBuffer().append(_string).append("\t\t\tif ( _").append(toLowerCase(_parentClassString))
											.append(" != null ) { \r\n").toString();

	for(int _iIndex=0;_iIndex<vector.size();_iIndex++) {

			FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);
	
	
		if(_fieldEntity.bForeignKey){
			// parentHashtable already holds only references to parentTableString, so the table
			// comparison repeats that filter. Foreign-key columns with no entry are left
			// untouched.
			FieldEntityReference _fieldEntityReference = (FieldEntityReference) parentHashtable.get(_fieldEntity.nameString);
			if (_fieldEntityReference != null) {
				if(_fieldEntityReference.tableString.equals(parentTableString)) {
					// Parent OrderEntity with local OrderId referencing Id gives
					// setOrderId(_orderEntity.getId()). The getter name uses columnForeignString
					// as stored.
					_string = new StringBuffer()
					.append(_string)
					.append("\t\t\t\t")
					.append (methodSet(_iIndex, new StringBuffer().append("_").append(toLowerCase(_parentClassString)).append(".get")
					.append(_fieldEntityReference.columnForeignString).append("()").toString()))
					.append("; \r\n")
					.toString();			
				}
			}
		}
	}
	
	_string = new StringBuffer().append(_string).append("\t\t\t}\r\n").toString();

	_string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();

	_string = new StringBuffer().append(_string).append("\t\tcatch (ClassCastException _classCastException) {\r\n").toString();

	_string = new StringBuffer().append(_string).append("\t\t\t_classCastException.printStackTrace();\r\n").toString();

	_string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();

	_string = new StringBuffer().append(_string).append("\t}\r\n").toString();
	
	return _string;
}
/**
 * Emits getEntityFactory, returning a fresh instance of the generated class.
 */
public String methodGetEntityFactory() {
	return new StringBuffer()
			.append("\tpublic Entity getEntityFactory() { \r\n\t\t return new ")
			.append(classNameString).append("Entity(); \r\n")
			.append(" \t} \r\n")
			.append(" \r\n")
			.toString();
}
/**
 * Reads all metadata for tableString over one connection and returns the column descriptors. The
 * order matters because later steps use earlier results. The parent table is resolved before the
 * foreign keys, so matching keys can go into parentHashtable. Foreign keys and primary keys are
 * read before the metadata loop, which needs them to flag columns and choose Java types. The
 * finally block closes the connection whether the queries succeed or throw.
 */
public Vector connectDB() throws Exception {

	String url 			= Maker.urlString;

	try {
		// Loads the JDBC driver class by name. A failure is only printed; the following
		// getConnection then fails if no suitable driver is registered.
		Class.forName("com.internetcds.jdbc.tds.Driver");
	} 
	catch(ClassNotFoundException e) {
		System.err.print("ClassNotFoundException: ");
		System.err.println(e.getMessage());
	}
	
	Connection  	_connection = DriverManager.getConnection(url, "sa","");
	try {
	// Separate statements are needed because _fieldStatement runs one query per foreign-key row
	// while _statement's result set is still being read. In JDBC, re-executing a statement closes
	// its open result set.
	Statement		_statement 	= _connection.createStatement();
    Statement		_fieldStatement 	= _connection.createStatement();
    Statement		_primaryKeyStatement 	= _connection.createStatement();
    Statement		_parentStatement 	= _connection.createStatement();
    
	ResultSet		_parentResultSet = null;
	ResultSet		_foreignKeyResultSet = null;


	
	String _parentClassString = "";
	// The parent class name is cut to its simple name and then before its last "Entity":
	// a.b.OrderEntity gives Order, the logical table name looked up in co_doc_tbl.
	if(parentClassString != null) {
		
		_parentClassString = truncateClassName(parentClassString);
		
		int _iPosition = _parentClassString.lastIndexOf("Entity");
		if(_iPosition != -1) {
			_parentClassString = _parentClassString.substring(0,_iPosition);
		}
	
		
		 _parentResultSet = _parentStatement.executeQuery(new StringBuffer()
		.append("select distinct NM_TBL from co_doc_tbl where nm_tbl_lgc = \"")
		.append(_parentClassString)
		.append("\";").toString());
		
		String	_parentTableString = "";
		
		// Only the first matching row is used. With no row, parentTableString keeps its previous
		// value, normally null.
		if(_parentResultSet.next()) {
			parentTableString = _parentResultSet.getString("NM_TBL");
		}
		_parentResultSet.close();
	}
	_parentStatement.close();
	//***************************************************************************************************
	// Looking for FOREIGN KEYS
	//***************************************************************************************************
	
	_foreignKeyResultSet = _statement.executeQuery(new StringBuffer()
		.append("EXEC sp_fkeys @fktable_name = N'").append(tableString).append("'")
		.toString());
	
	// Each row describes one foreign key in which this table is the referencing side, and becomes
	// one FieldEntityReference.
	while (_foreignKeyResultSet.next()) {
		
		FieldEntityReference _fieldEntityReference = this.new FieldEntityReference();
		_fieldEntityReference.tableString	= _foreignKeyResultSet.getString("PKTABLE_NAME");	
		_fieldEntityReference.columnString	= _foreignKeyResultSet.getString("FKCOLUMN_NAME");
		_fieldEntityReference.columnForeignString	= _foreignKeyResultSet.getString("PKCOLUMN_NAME");

	
		//***********************************************************************************************
		//- Search for the logical name of the column that is the foreign key of the joined table
		//***********************************************************************************************
		
		ResultSet _referenceFieldResultSet = _fieldStatement.executeQuery(new StringBuffer()
			.append("select distinct NM_FLD_LGC from co_doc_fld where nm_tbl = \"")
			.append(_fieldEntityReference.tableString)
			.append("\" and NM_FLD = \"")
			.append(_fieldEntityReference.columnForeignString)
			.append("\";")
			.toString());

		// When the referenced column has a documented logical name, it replaces the physical
		// PKCOLUMN_NAME. Generated accessors then call the referenced entity's logical getter and
		// setter.
		if (_referenceFieldResultSet.next()) {
			String _columnForeignString = _referenceFieldResultSet.getString("NM_FLD_LGC");
			if(_columnForeignString != null) {
			    _fieldEntityReference.columnForeignString = _columnForeignString;
			}
		}
		_referenceFieldResultSet.close();

		// The logical table name defaults to the physical one
		_fieldEntityReference.logicalTableString = _fieldEntityReference.tableString;
		
		// References to the parent's table are also kept in parentHashtable, for
		// methodResolveParent.
		if(this.parentTableString != null) {
			
			if(this.parentTableString.equals(_fieldEntityReference.tableString)) {
			
				this.parentHashtable.put(_fieldEntityReference.columnString,_fieldEntityReference);	
			}
		}
		
		// Keyed by the local column name; a later key on the same column replaces the earlier
		// entry.
		referenceHashtable.put(_fieldEntityReference.columnString,_fieldEntityReference);	
		if(!referenceVector.contains(_fieldEntityReference.tableString)){
			referenceVector.addElement(EntityMaker.toProperCase(_fieldEntityReference.tableString));
		}		
	}
	_foreignKeyResultSet.close();
	
	
	Vector _stringVector = new Vector();
	
	
	// Loading PRIMARY KEYS
	
	ResultSet _primaryKeyResultSet = _primaryKeyStatement.executeQuery(new StringBuffer()
		.append("EXEC sp_pkeys @table_name = N'").append(tableString).append("'")
		.toString());
	
	// Primary-key column names are collected before the metadata loop, because they set bReadOnly
	// there.
	while (_primaryKeyResultSet.next()) {
		_stringVector.addElement(_primaryKeyResultSet.getString("COLUMN_NAME"));	
	}
	_primaryKeyResultSet.close();
	
	
	//***************************************************************************************************
	// looking for LOGICAL NAMES for each TABLE
	//***************************************************************************************************
		
	if(referenceVector.size() != 0){
		// Builds one OR query over all referenced tables, for example nm_tbl = "Store" or nm_tbl =
		// "Item". The substring removes the trailing "or " (three characters) and leaves the final
		// space.
		String _selectString = "select distinct* from co_doc_tbl where ";
		  
		for(int _iIndex=0;_iIndex<referenceVector.size();_iIndex++){
		_selectString = new StringBuffer()
		.append(_selectString).append("nm_tbl = \"")
		.append((String) referenceVector.elementAt(_iIndex)).append("\" or ").toString();
		}
		_selectString = _selectString.substring(0,_selectString.length()-3);
		
			ResultSet _logicalResultSet = _statement.executeQuery(_selectString);
	
			while(_logicalResultSet.next()) {
				String _physicalNameString = _logicalResultSet.getString("NM_TBL");
				String _logicalNameString = _logicalResultSet.getString("NM_TBL_LGC");
				System.out.println(new StringBuffer().append (_physicalNameString).append(" ").append(_logicalNameString).toString());
	
				// A referenced table without a logical name keeps its physical name.
				if (_logicalNameString == null) _logicalNameString = _physicalNameString; 
				
				// Only the first physical table per logical name is recorded. The metadata loop
				// falls back to the physical name for any table missing from logicalHashtable.
				if(!logicalVector.contains(_logicalNameString)){
					logicalVector.addElement(_logicalNameString);
					logicalHashtable.put(_physicalNameString, _logicalNameString);
				}
			}
			_logicalResultSet.close();

	}
	ResultSet _tableResultSet = _statement.executeQuery(new StringBuffer()
	.append("select distinct* from co_doc_tbl where nm_tbl = \"")
	.append(tableString).append("\";").toString());	
	
	// classNameString defaults to the physical name. It is replaced by NM_TBL_LGC only when the
	// catalog row exists and that value is non-null.
	classNameString = tableString;
	
	if(_tableResultSet.next()){
		classNameString = _tableResultSet.getString("NM_TBL_LGC");

		if(classNameString == null) classNameString = tableString; 
	}
	_tableResultSet.close();
	
	//**************************************************************************************************
	//- Search LOGICAL FIELD NAME
	//**************************************************************************************************
	ResultSet _fieldResultSet = _statement.executeQuery(new StringBuffer()
		.append("select distinct NM_FLD, NM_FLD_LGC from co_doc_fld where nm_tbl = \"")
		.append(tableString)
		.append("\";")
		.toString());

	while(_fieldResultSet.next()) {
		String _fieldString = _fieldResultSet.getString("NM_FLD");
		String _logicalFieldString = _fieldResultSet.getString("NM_FLD_LGC");
		// Undocumented logical names fall back to the physical column name, so every documented
		// column has a usable alias.
		if(_logicalFieldString == null) _logicalFieldString = _fieldString; 

		fieldHashtable.put(_fieldString, _logicalFieldString);
	}
	_fieldResultSet.close();
	System.out.println(new StringBuffer().append("select * from ").append(tableString).append(" where 1=2 ").toString());
	
	//**************************************************************************************************
	//- Search FIELD METADATA INFORMATION
	//**************************************************************************************************
	ResultSet _resultSet = _statement.executeQuery(new StringBuffer().append("select * from ").append(tableString).append(" where 1=2").toString());	
	// The query with where 1=2 returns no rows, but its metadata still lists every column in table
	// order. That order fixes the index of every descriptor and the column positions used by all
	// generators.
	ResultSetMetaData _resultSetMetaData = _resultSet.getMetaData();
	
	int _iCount = _resultSetMetaData.getColumnCount();

	Vector _vector = new Vector();
	// JDBC column indexes are 1-based, so the descriptor at vector index i describes column i+1.
	for(int _iIndex = 1; _iIndex<=_iCount; _iIndex++) {
		FieldEntity _fieldEntity = new FieldEntity();
		
		_fieldEntity.nameString 	= _resultSetMetaData.getColumnName(_iIndex);	

		// A column is a foreign key exactly when sp_fkeys reported it. Its reference then gets the
		// logical table name from logicalHashtable, or the physical name when none was stored.
		if(referenceHashtable.containsKey(_fieldEntity.nameString)){
			_fieldEntity.bForeignKey = true;
			FieldEntityReference _fieldEntityReference = (FieldEntityReference) referenceHashtable.get(_fieldEntity.nameString);
			
			String _logicalTableString = (String) logicalHashtable.get(_fieldEntityReference.tableString);
			
			if(_logicalTableString == null) {
				_fieldEntityReference.logicalTableString = _fieldEntityReference.tableString;
			}
			else{
				_fieldEntityReference.logicalTableString = _logicalTableString;
			}
		}
		// convert fills typeString, the ResultSet getter suffix used for plain reads.
		_fieldEntity.iType 		= _resultSetMetaData.getColumnType(_iIndex);
		_fieldEntity.typeString 	= convert(_fieldEntity.iType);
		_fieldEntity.iNull		= _resultSetMetaData.isNullable(_iIndex);
		
		// bIdentity, bForeignKey and bReadOnly must be set before convertJavaType, which uses all
		// three to choose ID over IntWrapper for INTEGER columns.
		_fieldEntity.bIdentity  = _resultSetMetaData.isAutoIncrement(_iIndex); 
				
		_fieldEntity.bReadOnly = _stringVector.contains(_fieldEntity.nameString);
		_fieldEntity.javaString	= convertJavaType(_fieldEntity);

		// The result is discarded; the call is made for its side effect. For BIT columns,
		// getReturnType clears bObject, which later selects primitive comparison and copying.
		String _return = getReturnType(_fieldEntity);
		
		String _fieldString = (String) fieldHashtable.get(_fieldEntity.nameString);

		// The alias comes from the documented logical field name, or else the physical column
		// name. All generated member names derive from it.
		if(_fieldString != null) {
			_fieldEntity.aliasString = _fieldString;
		}
		else {
			_fieldEntity.aliasString = _fieldEntity.nameString;
		}
		
			_vector.addElement(_fieldEntity);
	}
	_resultSet.close();
	_statement.close();
	_fieldStatement.close();
	_primaryKeyStatement.close();
	
	return _vector;
	}
	finally {
		_connection.close();
	}
}
/**
 * Maps a java.sql.Types code to a ResultSet getter suffix: INTEGER gives Int (getInt), DECIMAL,
 * DOUBLE, FLOAT, NUMERIC and REAL give Float, and TIME and TIMESTAMP give Timestamp. Unlisted or
 * unmapped types give an empty suffix.
 */
public static String convert(int _iType) {

	String _string = "";
	switch(_iType){
		
		case Types.ARRAY:{
			break;
		}
		case Types.BIGINT:{
			break;
		}
		case Types.BINARY:{
			break;
		}
		case Types.BIT:{
			_string = "Boolean";
			break;
		}
		case Types.BLOB:{
			break;
		}
		case Types.CHAR:{
			_string = "String";
			break;
		}
		case Types.CLOB:{
			break;
		}
		case Types.DATE:{
			_string = "Date";
			break;
		}
		case Types.DECIMAL:{
			_string = "Float";
			break;
		}
		case Types.DISTINCT:{
			break;
		}
		case Types.DOUBLE:{
			_string = "Float";
			break;
		}
		case Types.FLOAT:{
			_string = "Float";
			break;
		}
		case Types.INTEGER:{
			_string = "Int";
			break;
		}
		case Types.JAVA_OBJECT:{
			break;
		}
		case Types.LONGVARBINARY:{
			break;
		}
		case Types.LONGVARCHAR:{
			_string = "String";
			break;
		}
		case Types.NULL:{
			break;
		}
		case Types.NUMERIC:{
			_string = "Float";
			break;
		}
		case Types.OTHER:{
			break;
		}
		case Types.REAL:{
			_string = "Float";
			break;
		}
		case Types.REF:{
			break;
		}
		case Types.SMALLINT:{
			_string = "Short";
			break;
		}
		case Types.STRUCT:{
			break;
		}
		case Types.TIME:{
			_string = "Timestamp";
			break;
		}
		case Types.TIMESTAMP:{
			_string = "Timestamp";
			break;
		}
		case Types.TINYINT:{
			_string = "Short";
			break;
		}
		case Types.VARBINARY:{
			break;
		}
		case Types.VARCHAR:{
			_string = "String";
			break;
		}
		default:{
			break;
		}
	}

	return _string;
}
/**
 * Returns the initialiser text for a generated field: false for BIT and null for every other type,
 * including unmapped ones, since _string starts as "null". As a side effect it sets bObject to
 * false for BIT; it never sets it to true.
 */
public static String getReturnType(FieldEntity _fieldEntity) {

	String _string = "null";
	switch(_fieldEntity.iType){
		
		case Types.ARRAY:{
			break;
		}
		case Types.BIGINT:{
			break;
		}
		case Types.BINARY:{
			break;
		}
		case Types.BIT:{
			_string = "false";
			_fieldEntity.bObject = false;
			break;
		}
		case Types.BLOB:{
			break;
		}
		case Types.CHAR:{
			_string = "null";
			break;
		}
		case Types.CLOB:{
			break;
		}
		case Types.DATE:{
			_string = "null";
			break;
		}
		case Types.DECIMAL:{
			break;
		}
		case Types.DISTINCT:{
			break;
		}
		case Types.DOUBLE:{
			_string = "null";
			break;
		}
		case Types.FLOAT:{
			_string = "null";
			break;
		}
		case Types.INTEGER:{
			_string = "null";
			break;
		}
		case Types.JAVA_OBJECT:{
			break;
		}
		case Types.LONGVARBINARY:{
			break;
		}
		case Types.LONGVARCHAR:{
			_string = "null";
			break;
		}
		case Types.NULL:{
			break;
		}
		case Types.NUMERIC:{
			_string = "null";
			break;
		}
		case Types.OTHER:{
			break;
		}
		case Types.REAL:{
			_string = "null";
			break;
		}
		case Types.REF:{
			break;
		}
		case Types.SMALLINT:{
			_string = "null";
			break;
		}
		case Types.STRUCT:{
			break;
		}
		case Types.TIME:{
			_string = "null";
			break;
		}
		case Types.TIMESTAMP:{
			_string = "null";
			break;
		}
		case Types.TINYINT:{
			_string = "null";
			break;
		}
		case Types.VARBINARY:{
			break;
		}
		case Types.VARCHAR:{
			_string = "null";
			break;
		}
		default:{
			break;
		}
	}

	return _string;
}
/**
 * Chooses the Java type written into generated fields, signatures and helper names. DATE and
 * TIMESTAMP both become java.util.Date. Decimal and floating types become FloatWrapper, and
 * SMALLINT and TINYINT become ShortWrapper. Unlisted types print an error line with the type code
 * and return an empty string.
 */
public String convertJavaType(FieldEntity _fieldEntity) {

	String _string = "";
	switch(_fieldEntity.iType){
		
		case Types.BIGINT:{
			_string = "BigDecimal";
			break;
		}
		case Types.BIT:{
			_string = "boolean";
			break;
		}
		case Types.CHAR:{
			_string = "String";
			break;
		}
		case Types.DATE:{
			_string = "java.util.Date";
			break;
		}
		case Types.DECIMAL:
		case Types.NUMERIC:{
			_string = "FloatWrapper";
			break;
		}
		case Types.DOUBLE:{
			_string = "FloatWrapper";
			break;
		}
		case Types.FLOAT:{
			_string = "FloatWrapper";
			break;
		}
		case Types.INTEGER:{
			// INTEGER identity, foreign-key or primary-key columns become ID, and other INTEGER
			// columns become IntWrapper. This depends on the flags set just before the call in
			// connectDB.
			if(_fieldEntity.bIdentity || _fieldEntity.bForeignKey || _fieldEntity.bReadOnly) {
				_string = "ID";
			}
			else
			{
				_string = "IntWrapper";
			}
			break;
		}
		case Types.LONGVARCHAR:{
			_string = "String";
			break;
		}
		case Types.REAL:{
			_string = "FloatWrapper";
			break;
		}
		case Types.SMALLINT:{
			_string = "ShortWrapper";
			break;
		}
		case Types.TIME:{
			_string = "Time";
			break;
		}
		case Types.TIMESTAMP:{
			_string = "java.util.Date";
			break;
		}
		case Types.TINYINT:{
				_string = "ShortWrapper";
			break;
		}
		case Types.VARCHAR:{
			_string = "String";
			break;
		}
		default:{
			System.out.println(new StringBuffer().append("***** Error *******")
			.append(_fieldEntity.iType).toString());
			break;
		}
	}

	return _string;
}
/**
 * Returns the text after the last dot, or the whole string when there is none: a.b.LineEntity
 * gives LineEntity.
 */
public static String truncateClassName(String _string){
	int _iPosition = _string.lastIndexOf(".");

	if(_iPosition == -1) {
		return _string;
	}

	return _string.substring(_iPosition + 1);
}
/**
 * Builds the bind call text EntityUtilities.set<type>(_preparedStatement, n, getter). _iCount is
 * the parameter number and _iIndex picks the column. A FloatWrapper Price bound second gives
 * EntityUtilities.setFloatWrapper(_preparedStatement, 2, getPrice()).
 */
public String generateSetterPreparedStatement
		(FieldEntity _fieldEntity,int _iIndex,int _iCount) {

		String _parameterString = methodGet(_iIndex);
	
		String _preparedString = "EntityUtilities.set";

		String _setString = _fieldEntity.javaString;
		
		// java.util.Date columns bind through setTimestamp, so dates keep their time of day in
		// prepared statements.
		if(_fieldEntity.javaString.equals("java.util.Date")) _setString = "Timestamp";
		
		_preparedString = new StringBuffer().append(_preparedString).append(_setString)
		.append("(_preparedStatement, ").append(_iCount).append(", ").append(_parameterString).append(")").toString();
	
		return _preparedString;
}
/**
 * True only for a non-null, non-empty childsVector. Every child generator checks it first, and
 * generateField, generateGetter and generateSetter check it before reading childsVector.
 */
public boolean haveChilds() {
	
	if(childsVector == null) return false;
	
	if(childsVector.size() <= 0) return false;

	return true;
}

/**
 * Overload for arbitrary names, used for child collections: LineCollection gives
 * getLineCollection().
 */
public String methodGet(String _string) {
	return new StringBuffer().append("get").append(toProperCase(_string)).append("()").toString();
}
/**
 * Emits setChildsValueFromEntity. After super, the generated method casts the argument and calls
 * setParent(this) on each of the source entity's child collections. It then has each of its own
 * collections copy from the matching source collection. The cast here is not wrapped in a try, so
 * a different entity type raises ClassCastException in the generated code.
 */
public String methodSetChildsValueFromEntity() {

	if(!haveChilds()) return "";

	String _classNameString = new StringBuffer().append(classNameString).append("Entity").toString();
	String _variableClassString = new StringBuffer().append("_").append(toLowerCase(_classNameString)).toString();
	
	String _string = "\tpublic void setChildsValueFromEntity(Entity _entity) {\r\n";
	_string = new StringBuffer().append(_string).append("\t\tsuper.setChildsValueFromEntity(_entity);\r\n").toString();
	_string = new StringBuffer().append(_string).append("\t\t")
	.append(_classNameString).append(" ").append(_variableClassString).append(" = (").append(_classNameString).append(") _entity; \r\n").toString();

	for(int _iIndex = 0; _iIndex < childsVector.size(); _iIndex++) {
	
		_string = new StringBuffer().append(_string).append("\t\t")
		.append(_variableClassString).append(".")
		.append(	methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString()))
		.append(".setParent(this);\r\n")
		.toString();
	
	}
	
	for(int _iIndex = 0; _iIndex < childsVector.size(); _iIndex++) {
	
		_string = new StringBuffer().append(_string).append("\t\t")
		.append(methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString()))
		.append(".setValueFromEntityCollection( ")
		.append(_variableClassString).append(".").append(methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString()))
		.append(");\r\n")
		.toString();
	
	}
	
	_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	return _string;
}
/**
 * Emits setChildsFromSelect, which passes the same prepared statement to each child collection's
 * selectEntityCollection in childsVector order.
 */
public String methodSetChildsFromSelect() {

	if(!haveChilds()) return "";
	
	String _string = "\tpublic void setChildsFromSelect(PreparedStatement _sqlPreparedStatement) throws SQLException {\r\n";
	
	for(int _iIndex = 0; _iIndex < childsVector.size(); _iIndex++) {
		
		_string = new StringBuffer().append(_string).append("\t\t")
		.append(methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString()))
		.append(".selectEntityCollection(_sqlPreparedStatement);\r\n")
		.toString();

	}

	_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	return _string;
}
/**
 * Emits insertChilds, passing the prepared statement to each child collection's
 * insertEntityCollection in childsVector order.
 */
public String methodInsertChilds() {

	if(!haveChilds()) return "";
	
	String _string = "\tpublic void insertChilds(PreparedStatement _sqlPreparedStatement)throws SQLException, NotFoundException {\r\n";
	
	for(int _iIndex = 0; _iIndex < childsVector.size(); _iIndex++) {
		
		_string = new StringBuffer().append(_string).append("\t\t")
		.append(methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString()))
		.append(".insertEntityCollection(_sqlPreparedStatement);\r\n")
		.toString();

	}

	_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	return _string;
}
/**
 * Emits deleteChilds, passing the prepared statement to each child collection's
 * deleteEntityCollection in childsVector order.
 */
public String methodDeleteChilds() {

	if(!haveChilds()) return "";
	
	String _string = "\tpublic void deleteChilds(PreparedStatement _sqlPreparedStatement) throws SQLException{\r\n";
	
	for(int _iIndex = 0; _iIndex < childsVector.size(); _iIndex++) {
		
		_string = new StringBuffer().append(_string).append("\t\t")
		.append(methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString()))
		.append(".deleteEntityCollection(_sqlPreparedStatement);\r\n")
		.toString();

	}

	_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	return _string;
}
/**
 * Emits updateChilds, passing the prepared statement to each child collection's
 * updateEntityCollection in childsVector order.
 */
public String methodUpdateChilds() {

	if(!haveChilds()) return "";
	
	String _string = "\tpublic void updateChilds(PreparedStatement _sqlPreparedStatement) throws SQLException, NotFoundException {\r\n";
	
	for(int _iIndex = 0; _iIndex < childsVector.size(); _iIndex++) {
		
		_string = new StringBuffer().append(_string).append("\t\t")
		.append(methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString()))
		.append(".updateEntityCollection(_sqlPreparedStatement);\r\n")
		.toString();

	}

	_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	return _string;
}
/**
 * Emits equalsChilds, comparing each child collection with the other entity's through
 * EntityUtilities.equals, joined by &&. Any exception, including a failed cast, leads to return
 * false.
 */
public String methodEqualsChilds() {

	if(!haveChilds()) return "";

	String _classNameString = new StringBuffer().append(classNameString).append("Entity").toString();
	String _string = "\tpublic boolean equalsChilds(Entity _entity) {\r\n";

		_string += new StringBuffer()
		.append("\t\ttry {\r\n")
		.append("\t\t\t").append(_classNameString).append(" _").append(toLowerCase(_classNameString)).append(" = (")
		.append(_classNameString).append(") _entity; \r\n")
		.append("\t\t\tif ( ").toString();

		for(int _iIndex=0; _iIndex < childsVector.size();_iIndex++){
			if(_iIndex!=0) _string = new StringBuffer().append(_string).append("\t\t\t\t").toString();
			_string = new StringBuffer()
			.append(_string).append("EntityUtilities.equals(")
			.append(methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString())).append(", _")
			.append(toLowerCase(_classNameString)).append(".")
			.append(methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString())).append(") && \r\n")
			.toString();
		}

		// Removes the last "&& " and its line break (five characters), leaving the final clause's
		// ") " before ") {" closes the condition.
		_string = _string.substring(0,_string.length()-5);
		_string = new StringBuffer()
		.append(_string).append(") {\r\n")
		.toString();

		_string = new StringBuffer().append(_string)
		.append("\t\t\t\t return true;\r\n").toString();

		_string = new StringBuffer().append(_string)
		.append("\t\t\t}\r\n").toString();

		_string = new StringBuffer().append(_string)
		.append("\t\t\r\n").toString();

		_string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();
		_string = new StringBuffer().append(_string).append("\t\tcatch(Exception _exception) {\r\n").toString();
		_string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();
		_string = new StringBuffer().append(_string).append("\t\treturn false;\r\n").toString();
		_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();

	return _string;
}
/**
 * Emits setParent(), which hands this entity to every child collection, for example
 * getLineCollection().setParent(this).
 */
public String methodSetParent() {
	
	if(!haveChilds()) return "";
	
	String _string = "\tpublic void setParent() {\r\n";

	for(int _iIndex = 0; _iIndex < childsVector.size(); _iIndex++) {

		_string = new StringBuffer()
		.append(_string).append("\t\t")
		.append(methodGet(new StringBuffer().append(truncateClassName((String)childsVector.elementAt(_iIndex))).append("Collection").toString()))
		.append(".setParent(this);\r\n")
		.toString();

	}
	
	_string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
	return _string;
}
/**
 * Emits hasIdentity() returning true when at least one column is auto-increment, as reported by
 * the metadata. When no column is, it emits nothing.
 */
public String methodHasIndentity() {
	
	boolean _bItentity = false;
	
	for(int _iIndex=0;_iIndex<vector.size();_iIndex++){
		FieldEntity _fieldEntity = (FieldEntity) vector.elementAt(_iIndex);

		if(_fieldEntity.bIdentity) _bItentity = true;
	}

	String _string = ""; 
	
	if(_bItentity) {
		_string = "\tpublic boolean hasIdentity() {\r\n";

		_string = new StringBuffer().append(_string).append("\t\treturn true;\r\n").toString();
	
		_string = new StringBuffer().append(_string).append("\t}\r\n").toString();
	}
	return _string;
}
}
