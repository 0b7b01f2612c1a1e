/*
 * Sends error and warning messages to the ADT logger for this class. The forms without a Throwable
 * pass a new Exception, so each entry still records the caller's stack.
 */
package com.sap.jvm.profiling.ui.graph.utils;

import com.sap.adt.logging.AdtLogging;

/**
 * Trace utility methods.
 * 
 */
public class Trace
{

  public static void error(String message)
  {
    AdtLogging.getLogger(Trace.class).error(new Exception(), message);
  }

  public static void error(String message, Throwable th)
  {
    AdtLogging.getLogger(Trace.class).error(th, message);
  }

  public static void error(String message, Throwable th, Object... params)
  {
    // The extra params go to the logger with the message, to be merged into its text.
    AdtLogging.getLogger(Trace.class).error(th, message, params);
  }

  public static void warn(String message)
  {
    AdtLogging.getLogger(Trace.class).warning(new Exception(), message);
  }

  public static void warn(String message, Throwable th)
  {
    AdtLogging.getLogger(Trace.class).warning(th, message);
  }

}
