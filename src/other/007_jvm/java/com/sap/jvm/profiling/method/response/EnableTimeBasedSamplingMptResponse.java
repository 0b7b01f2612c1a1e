package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;

import java.util.List;

/**
 * The response to {@link com.sap.jvm.profiling.method.command.EnableTimeBasedSamplingCommand}
 * and/or {@link EnableMethodParameterTraceCommand}
 *
 */
public interface EnableTimeBasedSamplingMptResponse extends Response {

  /**
   * Returns the error message of the TBS. This String is
   * guaranteed to be <code>null</code>, when the TBS was
   * enabled successfully via {@link EnableTimeBasedSamplingCommand}.
   * @return a String describing the TBS error, or <code>null</code>, meaning the
   * TBS was enabled successfully.
   */
  String getTbsErrorMessage();
  
  /**
   * Returns the error message of the MethodParameter-Tracing. This String is
   * guaranteed to be <code>null</code>, when the MethodParameter-Trace was
   * enabled successfully via {@link EnableMethodParameterTraceCommand}.
   * @return a String describing the MPT error, or <code>null</code>, meaning the
   * MPT was enabled successfully.
   */
  String getMptErrorMessage();

  /**
   * Returns the method and/or stack trace tracing configuration, returns <code>null</code>,
   *  if the trace was not activated successfully.
   * @return the configuration used in activation, returns <code>null</code>, if the trace was 
   * not activated successfully
   */
  TimeBasedSamplingConfiguration getTbsConfiguration();
  
  
  /**
   * Returns the names of the parameter types, which are being traced. These
   * have to be fully qualified class names, such as in
   * <code>"java.lang.String"</code>.
   * This Method is guaranteed to return <code>null</code> or an empty list, if TBS was
   * enabled without MPT.
   * @return the names of the parameter types, which are being traced
   */
  List<MethodParameterSpec> getParameterSpecs();
  
  
  /**
   * Returns the error raised by MPT during enabling, if so.
   * @return The error, if so.
   */
  MethodParameterTraceEnableError getMptError();
  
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
  
  /**
   * Will be set when smooth was requested, but not possible.
   * @return whether smooth was requested, but not possible
   */
  boolean smoothRequestedButFailed();

}
