/*
 * Names the framework areas an audit record can come from, as plain strings; AuditDAO stores
 * TYPE_FRAMEWORK_AUDIT as the source of its own records.
 */
package com.norvimex.fwk.management.audit;

/**
 * These fields are static but not final, so their values can be reassigned at run time. AuditDAO's
 * source filter matches values like these as substrings.
 */
public class AuditSourceConstants {

	//Sources
	public static String TYPE_FRAMEWORK_CONSOLE 		= "Console";
	public static String TYPE_FRAMEWORK_SECURITY 		= "Security";
	public static String TYPE_FRAMEWORK_UTIL			= "Util";
	public static String TYPE_FRAMEWORK_CONFIGURATION	= "Configuration";
	public static String TYPE_FRAMEWORK_PERSISTENCE		= "Persistence";
	public static String TYPE_FRAMEWORK_COMMUNICATION	= "Communication";
	public static String TYPE_FRAMEWORK_INTERPRETER		= "Interpreter";
	public static String TYPE_FRAMEWORK_LICENSE			= "License";
	public static String TYPE_FRAMEWORK_RETAILMODEL		= "Retail Model";
	public static String TYPE_FRAMEWORK_THREADING		= "Threading";
	public static String TYPE_FRAMEWORK_AUDIT			= "Audit";

	//Event ID's
	public static Integer IDSUCESO_FRAMEWORK_ERROR_CONSOLE = new Integer(0);
}
