/*
 * Callback for write failures, which return a boolean decision, and for failures enabling a trace
 * of a given ProfilingTraceType.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.core.ProfilingTraceType;

public interface ErrorHandler {

  boolean handleWriteError(String message);
  
  void handleTraceEnableError(ProfilingTraceType type, String message);

}
