/*
 * Audit severity strings that AuditDAO stores as a record's type, plus OK and FAIL state strings;
 * interface fields are implicitly public static final.
 */
package com.norvimex.fwk.management.audit;

public interface AuditTypeConstants {

	public static String AUDIT_TYPE_INFO = "Info";
	public static String AUDIT_TYPE_WARNING = "Warning";
	public static String AUDIT_TYPE_ERROR = "Error";

	public interface State {
		public String STATE_OK = "OK";
		public String STATE_FAIL = "FAIL";
	}
}
