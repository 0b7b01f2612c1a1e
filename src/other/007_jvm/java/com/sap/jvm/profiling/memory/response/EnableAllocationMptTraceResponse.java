package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.method.response.MethodParameterTraceEnableError;

import java.util.List;

/**
 * The response to enabling allocation tracing together with method parameter tracing.
 */
public interface EnableAllocationMptTraceResponse extends Response {
	
  /**
   * Returns the error message of the Allocation tracing. This String is
   * guaranteed to be <code>null</code>, when the Allocation tracing was
   * enabled successfully.
   * @return a String describing the Allocation error, or <code>null</code>, meaning the
   * Allocation tracing was enabled successfully.
   */
  String getAllocationErrorMessage();
  
  /**
   * Returns the error message of the MethodParameter-Tracing. This String is
   * guaranteed to be <code>null</code>, when the MethodParameter-Trace was
   * enabled successfully.
   * @return a String describing the MPT error, or <code>null</code>, meaning the
   * MPT was enabled successfully.
   */
  String getMptErrorMessage();

  /**
   * The Allocation configuration, returns <code>null</code>, if the Allocation was not activated successfully.
   * @return the configuration used in activation, returns <code>null</code>, if the Allocation was not activated successfully
   */
  AllocationTraceConfiguration getConfiguration();
  
  /**
   * Returns the names of the parameter types, which are being traced. These have to be fully qualified class names, such as in
   * <code>"java.lang.String"</code>.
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

}
