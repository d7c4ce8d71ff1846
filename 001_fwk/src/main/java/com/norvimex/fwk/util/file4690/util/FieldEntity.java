/*
 * Package-private field description with name, type, null, identity, Java and alias text, and
 * flags; bObject starts true.
 */
package com.norvimex.fwk.util.file4690.util;

public class FieldEntity
{
  String nameString = "";
	String typeString = "";
	int iType = 0;
	int iNull = 0;
	boolean bIdentity = false;
	String javaString = "";
	String aliasString = "";
	boolean bReadOnly = false;
	boolean bObject = true;
	boolean bForeignKey = false;
}
