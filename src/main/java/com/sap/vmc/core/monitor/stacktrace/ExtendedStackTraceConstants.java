package com.sap.vmc.core.monitor.stacktrace;

/**
 * Class with some constants related to extended stack traces.
 **/
@Deprecated
public class ExtendedStackTraceConstants {
  
  /**
   * Value that identifies a type that does not exist.
   */
  public static final int TYPE_INVALID = -1;

  /**
   * Constant for (configuration) type "locals".
   */
  public static final int TYPE_LOCALS = 0;

  /**
   * Constant for (configuration) type "locals without objects".
   */
  public static final int TYPE_LOCALS_WITHOUT_OBJECTS = 1;

  /**
   * Constant for (configuration) type "parameters".
   */
  public static final int TYPE_PARAMETERS = 2;

  /**
   * Constant for (configuration) type "parameters without objects".
   */
  public static final int TYPE_PARAMETERS_WITHOUT_OBJECTS = 3;

  /**
   * Constant for (origin) type "none".
   */
  public static final int TYPE_NONE = 4;
  
}
