package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.xml.NodeUtils;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityFilterMaker{
	String classNameString = "";
	String tableString = "";
	/**
	 * Parameters in document order; a parameter's position fixes its member order and, plus one,
	 * its JDBC index. The vector is never cleared, so a second setNode call appends another set.
	 */
	Vector vector = new Vector();
	Hashtable fieldHashtable = new Hashtable();
	/**
	 * Factory name prefixes; a null value drops that factory method, while an empty string still
	 * emits one.
	 */
	String entityReferenceString = "";
	String entityReferenceCollectionString = "";
	String entityString = "";
	String entityCollectionString = "";
	/**
	 * Raw SQL from <select>, escaped when written into getSelectString.
	 */
	String selectString = "";
	
/**
 * @return java.lang.String
 */
public String getClassString() {
	String s = "";

	s = s + "package " + Maker.packageString + "; \r\n";

	s = s + "/**\r\n";
	s = s + "* Insert the type's description here.\r\n";
	s = s + " * Creation date: (" + new Date() + ")\r\n";
	s = s + "* @author: Entity Maker 1.1\r\n";
	s = s + " */\r\n"; // Fin de comentario

	s = s + "import java.sql.PreparedStatement;\r\n";
	s = s + "import java.sql.SQLException;\r\n";
	s = s + "import java.sql.Timestamp;   \r\n";
	s = s + "import java.sql.ResultSet;\r\n";
	s = s + "import java.text.SimpleDateFormat;\r\n";
	s = s + "import java.util.*;\r\n";
	s = s + "import ar.com.synthesis.file.*;\r\n";
	s = s + "import ar.com.synthesis.xml.*;\r\n";
	s = s + "import ar.com.synthesis.sql.*;\r\n";
	s = s + "import ar.com.synthesis.util.*;\r\n";
	s = s + "import ar.com.synthesis.entity.EntityFilter;\r\n";
	s = s + "import ar.com.synthesis.entity.EntityReference;\r\n";
	s = s + "import ar.com.synthesis.entity.EntityReferenceCollection;\r\n";
	// No line break here, so the Entity import lands on the same line, which Java accepts.
	s = s + "import ar.com.synthesis.entity.EntityCollection;";
	s = s + "import ar.com.synthesis.entity.Entity;\r\n";
	s = s + "\r\n";
	s = s + "   \r\n";
	s = s + "public class " + classNameString + "EntityFilter extends EntityFilter {  \r\n";
	s = s + "   \r\n";
	s = s + generateField();
	s = s + generateConstructor();
	s = s + generateSetter();
	s = s + generateGetter();
	s = s + methodEquals();
	s = s + methodHashCode();
	s = s + methodgetEntityReferenceFactory();
	s = s + methodgetEntityReferenceCollectionFactory();
	s = s + methodGetEntityCollectionFactory();
	s = s + methodGetEntityFactory();
	s = s + methodSetSelectPreparedStatement();
	s = s + methodGetSelectString();

	s = s + "   \r\n";
	s = s + "}  \r\n"; // Fin de clase
	return s;
}
/**
 * @return java.lang.String
 */
public String generateField() {
	String s = "";
	for(int i = 0; i < vector.size(); i++) {
		FieldEntity fieldEntity = (FieldEntity) vector.elementAt(i);
		// Each parameter becomes a protected field of its <class> type, named by the lower-cased
		// alias, with its initial value text taken from EntityMaker.getReturnType.
		s = s + "\tprotected " + fieldEntity.javaString + "   " 
			+ EntityMaker.toLowerCase(fieldEntity.aliasString) + " = " 
			+ EntityMaker.getReturnType(fieldEntity) + ";\r\n";
	}
	s = s + "\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String generateGetter() {
	String s = "";
	for(int i = 0; i < vector.size(); i++) {
		FieldEntity fieldEntity = (FieldEntity) vector.elementAt(i);
		// Getter names use the proper-cased alias and must match methodGet, which equals, hashCode
		// and the statement binding call.
		s = s + "\tpublic " + fieldEntity.javaString + " get" + EntityMaker.toProperCase(fieldEntity.aliasString) + "() {\r\n";
		s = s + "\t\t return " + EntityMaker.toLowerCase(fieldEntity.aliasString) + ";\r\n";
		s = s + "\t}\r\n\r\n";
	}
	s = s + "\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String generateSetter() {
	String s = "";
	for(int i = 0; i < vector.size(); i++) {
		FieldEntity fieldEntity = (FieldEntity) vector.elementAt(i);
		s = s + "\tpublic void set" + EntityMaker.toProperCase(fieldEntity.aliasString)
			+ "(" + fieldEntity.javaString + " _" + EntityMaker.toLowerCase(fieldEntity.aliasString) + ") {\r\n";
		s = s + "\t\t" + EntityMaker.toLowerCase(fieldEntity.aliasString) 
		+ " = _" + EntityMaker.toLowerCase(fieldEntity.aliasString) + ";\r\n";
		s = s + "\t}\r\n\r\n";
	}
	s = s + "\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String generateConstructor() {	
	String s = "";
	s = s + "\tpublic " + classNameString + "EntityFilter(){ \r\n"; // Comienzo métodp
	s = s + " \t} \r\n"; // Fin método
	s = s + " \r\n"; // Fin método
	return s;
}
/**
 * @return java.lang.String
 * @param i index of the field
 */
public String methodGet(int i) {
	// Returns call text get<Alias>() with the alias proper-cased; an i outside the vector throws
	// ArrayIndexOutOfBoundsException.
	FieldEntity fieldEntity = (FieldEntity) vector.elementAt(i);
	return "get" + EntityMaker.toProperCase(fieldEntity.aliasString) + "()"; 
}
/**
 * @return java.lang.String
 * @param s java.lang.String
 */
public String methodSet(int i, String s) {
	FieldEntity fieldEntity = (FieldEntity) vector.elementAt(i);
	// Builds set<Alias>(s), with s as the argument text.
	return "set" + EntityMaker.toProperCase(fieldEntity.aliasString) + "(" + s + ")"; 
}
/**
 * @return java.lang.String
 */
public String methodEquals() {
	String s = "", s2 = "";	
	String classEntity = classNameString + "EntityFilter";
	s = s + "\tpublic boolean equals(Object _object) {\r\n"; // Comienzo metodo
	s = s + "\t\ttry {\r\n"; // Comenzo de lógica del método

	// A non-filter argument throws ClassCastException here, and a null one throws when its getter
	// is called; the catch below turns both into false.
	s = s + "\t\t\t" + classEntity + " _" + EntityMaker.toLowerCase(classEntity) 
		+ " = (" + classEntity + ") _object; \r\n";
	
	s = s + "\t\t\tif ( "; 
	// s2 becomes "&&" before the first term is written, so every term, the last included, ends in
	// ") && " and CRLF; later terms start indented on a new line.
	for(int i = 0; i < vector.size(); i++) {	
		if(i != 0)
			s = s + "\t\t\t\t"; // Tabulación
		else 
			s2 = "&&";
		
		s = s + "EntityUtilities.equals(";
		s = s + methodGet(i) 
			+ ", _" + EntityMaker.toLowerCase(classEntity) + "." + methodGet(i)
			+ ") " + s2 + " \r\n"; 
	}	
	s = s.substring(0, s.length() - 5); // Para borrar el último && de más
	// The five removed characters are the two ampersands, a space and CRLF, so the condition
	// closes right after the last term's ") ".
	s = s + ") {\r\n"; 
	s = s + "\t\t\t\t return true;\r\n";
	s = s + "\t\t\t}\r\n"; // If
	s = s + "\t\t\r\n";
	s = s + "\t\t}\r\n"; // Fin de bloque try
	s = s + "\t\tcatch(Exception _exception) {\r\n"; // BLoque catch
	s = s + "\t\t}\r\n"; // Fin del bloque try

	// Para negar
	s = s + "\t\treturn false;\r\n";
	s = s + "\t}\r\n\r\n";	// Fin del metodo 
	return s;
}
/**
 * @return java.lang.String
 */
public String methodHashCode() {
	String s = "";	
	s = s + "\tpublic int hashCode() {\r\n"; // Comienzo metodp
	s = s + "\t\t return ";	
	// Adds EntityUtilities.hashCode of the same getters equals compares; the substring leaves a
	// space before the semicolon. Example with two parameters: return
	// EntityUtilities.hashCode(getA()) + EntityUtilities.hashCode(getB()) ;.
	for(int i = 0; i < vector.size(); i++)
		s = s + "EntityUtilities.hashCode(" + methodGet(i) + ") + ";		
	s = s.substring(0, s.length() - 2); // se le saca el + al final

	s = s + ";\r\n";
	s = s + "\t}\r\n\r\n"; // Fin metodo
	
	return s;
}
/**
 * @return java.lang.String
 */
public String methodgetEntityReferenceFactory() {
	if(entityReferenceString == null)
			return "";
	String s = "";
	s = s + "\tpublic EntityReference getEntityReferenceFactory() {\r\n";
	s = s + "\t\treturn new " + this.entityReferenceString + "EntityReference();\r\n";
	s = s + "\t}\r\n\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String methodgetEntityReferenceCollectionFactory() {	
	if(entityReferenceCollectionString == null)
			return "";
	String s = "";
	s = s + "\tpublic EntityReferenceCollection getEntityReferenceCollectionFactory() {\r\n";
	s = s + "\t\treturn new " + this.entityReferenceCollectionString + "EntityReferenceCollection();\r\n";
	s = s + "\t}\r\n\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String methodGetEntityFactory() {	
	if(entityString == null)
			return "";
	String s = "";
	s = s + "\tpublic Entity getEntityFactory() {\r\n";
	s = s + "\t\treturn new " + this.entityString + "Entity();\r\n";
	s = s + "\t}\r\n\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String methodGetEntityCollectionFactory() {
	if(entityCollectionString == null)
			return "";
	String s = "";
	s = s + "\tpublic EntityCollection getEntityCollectionFactory() {\r\n";
	s = s + "\t\treturn new " + this.entityCollectionString + "EntityCollection();\r\n";
	s = s + "\t}\r\n\r\n";
	return s;
}
/**
 * @return java.lang.String
 */
public String methodSetSelectPreparedStatement() {
	String s1 = "\tprotected void setSelectPreparedStatement(PreparedStatement _preparedStatement) throws SQLException { \r\n"; 
	// JDBC parameters are 1-based, so i2 runs one ahead of i and the first parameter binds at
	// index 1.
	int i2 = 1;
	for(int i = 0; i < vector.size(); i++) {
		FieldEntity fieldEntity = (FieldEntity) vector.elementAt(i);
		String valueString = methodGet(i),	
			rightString = "";
		// The parameter's <class> decides how the value is unwrapped: ID and IntWrapper through
		// getValue, ShortWrapper through getShortValue, FloatWrapper through getFloatValue, and
		// java.util.Date wrapped in a java.sql.Timestamp. Any other class passes the getter's
		// result unchanged.
		if(fieldEntity.javaString.equals("ID")
			|| fieldEntity.javaString.equals("IntWrapper"))
			valueString = valueString + ".getValue()";
		else 
			if(fieldEntity.javaString.equals("ShortWrapper"))
				valueString = valueString + ".getShortValue()";
			else 
				if(fieldEntity.javaString.equals("FloatWrapper"))
					valueString = valueString + ".getFloatValue()";
				else 
					if(fieldEntity.javaString.equals("java.util.Date"))
						valueString = "new Timestamp(" + valueString + ".getTime())";
		// The setter is "set" plus the <type> text. Example: a second parameter of class
		// java.util.Date and type Timestamp emits _preparedStatement.setTimestamp(2, new
		// Timestamp(<getter>.getTime()));.
		rightString = "\t\t_preparedStatement.set" + fieldEntity.typeString
			+ "(" + i2 + ", " + valueString + "); \r\n";
			
		// Only fields with iNull 1 and bObject true get a null check calling setNull with iType as
		// the SQL type; setNode assigns none of these three members.
		if(fieldEntity.iNull == 1
			&& fieldEntity.bObject) {
			s1 = s1 + "\t\tif (" + methodGet(i) + "== null) {\r\n";
			s1 = s1 + "\t\t\t_preparedStatement.setNull(" + i2 + ", " + fieldEntity.iType + ");";
			s1 = s1 + "\t\t}\r\n"; // If
			// Else
			s1 = s1 + "\t\telse {\r\n";
			s1 = s1 + "\t" + rightString;
			s1 = s1 + "\t\t}\r\n"; // If
		}
		else {
			s1 = s1 + rightString; 
		}		
		i2++;
	}
	s1 = s1 + "\t}  \r\n\r\n";
	return s1;
}
/**
 * @return java.lang.String
 */
public String methodGetSelectString() {
	String s = "\tpublic String getSelectString() { \r\n"; 
	// Escaping keeps quotes, backslashes and line breaks from the XML intact inside the generated
	// string literal.
	s = s + " \t\treturn \"" + escapeLiteral(this.selectString) + "\";\r\n";
	s = s + "\t}  \r\n\r\n"; // End method
	return s;
}
/**
 * @return java.lang.String text usable inside a Java string literal
 * @param text java.lang.String
 */
private static String escapeLiteral(String text) {
	if(text == null)
		return null;
	// Backslashes are doubled first; any later, they would also double the backslashes just added
	// for quotes and line breaks. Example: a"b becomes a\"b, and one backslash becomes two.
	return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
}
/**
 * @param node org.w3c.dom.Node
 */
public void setNode(Node node) {
	// Scalar fields are overwritten on each call, while parameters accumulate in vector; the
	// factory name is read from the tag spelled entitys.
	this.classNameString = NodeUtils.getAttribute(node, "name");
	this.selectString = NodeUtils.getTextValue(node, "select");
	this.entityReferenceString = NodeUtils.getTextValue(node, "entityreference");
	this.entityReferenceCollectionString = NodeUtils.getTextValue(node, "entityreferencecollection");
	this.entityString = NodeUtils.getTextValue(node, "entitys");
	this.entityCollectionString = NodeUtils.getTextValue(node, "entitycollection");
	// Diagnostic output on standard output for each node read.
	System.out.println("classNameString " + classNameString + " selectString " + selectString);
		
	NodeList nodeList = NodeUtils.getElementsByTagName(node, "parameter");
		// each <parameter> holds <class>, <type>, <nameparameter> and <field>
	for(int i = 0; i < nodeList.getLength(); i++) {
		Node _node = nodeList.item(i);
		String classString = NodeUtils.getTextValue(_node, "class"),
			typeString = NodeUtils.getTextValue(_node, "type"),
			nameString = NodeUtils.getTextValue(_node, "nameparameter"),
			fieldString = NodeUtils.getTextValue(_node, "field");
		// Mapping: class goes to javaString, type to typeString (the setter suffix), nameparameter
		// to aliasString (member and accessor names), and field to nameString.
		FieldEntity fieldEntity = new FieldEntity();
		fieldEntity.nameString = fieldString;
		fieldEntity.typeString = typeString;
		fieldEntity.javaString = classString;
		fieldEntity.aliasString = nameString;
		vector.addElement(fieldEntity);
	}
}
}
