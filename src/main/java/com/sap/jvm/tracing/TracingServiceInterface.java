/*
 * Defines the backend that Trace loads through APIServiceLoader. It creates tracers by name and
 * context, sets default and pattern-based levels and location types, switches standard-error and
 * file output, and manages listeners. Every Trace configuration method forwards here when a
 * service exists.
 */
package com.sap.jvm.tracing;

import com.sap.jvm.tracing.Tracer.LocationType;
import com.sap.jvm.tracing.Tracer.TraceLevel;

import java.util.regex.Pattern;

public interface TracingServiceInterface {
  Tracer get(String name, Object context);

  void setDefaultTraceLevel(TraceLevel level);

  void setTraceLevel(Pattern pattern, TraceLevel level);

  void setDefaultLocationType(LocationType locationType);

  void setLocationType(Pattern pattern, LocationType locationType);

  void enableStdErrOutput(boolean detailed);

  void disableStdErrOutput();

  boolean enableFileOutput(String filename, boolean detailed);

  void disableFileOutput();

  void addListener(TraceListener listener);

  boolean removeListener(TraceListener listener);

}
