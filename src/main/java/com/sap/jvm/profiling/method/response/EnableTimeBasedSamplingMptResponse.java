package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;

import java.util.List;

/**
 * The response to enabling time based sampling together with method parameter trace.
 *
 */
public interface EnableTimeBasedSamplingMptResponse extends Response {
	/**
	 * Returns an error message which is set if time based sampling could not be enabled.
	 */
	public String getTbsErrorMessage();
	
	/**
	 * Returns an error message which is set if method parameter trace could not be enabled.
	 */
	public String getMptErrorMessage();
	
	/**
	 * Returns the TimeBasedSamplingConfiguration in use if TBS has been enabled 
	 * successfully or else null.
	 */
	public TimeBasedSamplingConfiguration getTbsConfiguration();	
	
	/**
	 * Returns the parameter specs that were successfully enabled
	 */
	public List<MethodParameterSpec> getParameterSpecs();

	/**
	 * Returns the error that occured or null if no error occurred 
	 * parameter specs were enabled
	 */
	public MethodParameterTraceEnableError getMptError();

	/**
	 * Tells, whether or not timestamps have been included during MPT.
	 * 
	 * @return true, if timestamps have been included
	 */
	public boolean includeTimeStamp();

	/**
	 * Tells, whether or not CPU time measurements have been included during MPT.
	 * 
	 * @return true, if CPU time measurements have been included
	 */
	public boolean includeCpuTime();
	
	/**
	 * Tells, whether or not stack traces have been included during MPT.
	 * 
	 * @return true, if stack traces have been included
	 */
	public boolean includeStackTrace();
	
	/**
	 * Tells, whether or not stack traces have been included during exits during MPT.
	 * 
	 * @return true, if stack traces have been included during exits
	 */
	public boolean includeStackTraceInExitEvents();
	
	/**
	 * Tells whether smooth was requested but not honored
	 * 
	 * @return true, if smooth was requested but not honored
	 */
	public boolean smoothRequestedButFailed();
}
