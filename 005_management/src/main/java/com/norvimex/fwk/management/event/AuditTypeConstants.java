package com.norvimex.fwk.management.event;

/**
 * Audit type values are plain strings. Interface fields are implicitly public static final.
 */
public interface AuditTypeConstants {

  /**
   * Tipo de auditoria de Info
   */
  public static String AUDIT_TYPE_INFO = "Info";

  /**
   * Tipo de auditoria de Warning
   */
  public static String AUDIT_TYPE_WARNING = "Warning";

  /**
   * Tipo de auditoria de Erro
   */
  public static String AUDIT_TYPE_ERROR = "Error";
}
