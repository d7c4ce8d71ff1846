/*
 * Defines string labels for the framework's event categories, plus one Integer event id set to
 * zero; each is a public static field read directly without creating an instance.
 */
package com.norvimex.fwk.management.event;

public class EventConstants {

  //
  // Categorias de evento para o framework
  //

  public static String TYPE_FRAMEWORK_CONSOLE = "Console";

  public static String TYPE_FRAMEWORK_SECURITY = "Security";

  public static String TYPE_FRAMEWORK_UTIL = "Util";

  public static String TYPE_FRAMEWORK_CONFIGURATION = "Configuration";

  public static String TYPE_FRAMEWORK_PERSISTENCE = "Persistence";

  public static String TYPE_FRAMEWORK_COMMUNICATION = "Communication";

  public static String TYPE_FRAMEWORK_INTERPRETER = "Interpreter";

  public static String TYPE_FRAMEWORK_LICENSE = "License";

  /**
   * This label holds a space, so any code matching categories by exact string must include it.
   */
  public static String TYPE_FRAMEWORK_RETAILMODEL = "Retail Model";

  public static String TYPE_FRAMEWORK_THREADING = "Threading";

  public static String TYPE_FRAMEWORK_AUDIT = "Audit";

  // Ids de suceso para o framework

  public static Integer IDSUCESO_FRAMEWORK_ERROR_CONSOLE = new Integer(0);
}
