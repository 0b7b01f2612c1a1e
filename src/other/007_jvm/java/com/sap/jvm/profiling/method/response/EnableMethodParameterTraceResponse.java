package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;

import java.util.List;

/**
 * The response to {@link EnableMethodParameterTraceCommand}.
 *
 */
public interface EnableMethodParameterTraceResponse extends Response {

  /**
   * Returns the names of the parameter types, which are being traced. These
   * have to be fully qualified class names, such as in
   * <code>"java.lang.String"</code>.
   * @return the names of the parameter types, which are being traced
   */
  List<MethodParameterSpec> getParameterSpecs();
  
  
  /**
   * Returns the error raised by MPT as {@link MethodParameterTraceEnableError}, during enabling, if so.
   * @return The error, if so.
   */
  MethodParameterTraceEnableError getError();
  
  /**
   * Returns whether a timestamp should be traced.
   * @return Whether a timestamp should be traced.
   */
  boolean includeTimeStamp();
  
  /**
   * Returns whether a cpu time should be traced.
   * @return Whether a cpu time should be traced.
   */
  boolean includeCpuTime();
  
  /**
   * Returns whether a stack trace should be traced.
   * @return Whether a stack trace should be traced.
   */
  boolean includeStackTrace();
  
}
