package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.method.response.MethodParameterTraceEnableError;

import java.util.List;

/**
 * <p>
 * This interface represents the response for enable allocation MPT trace.
 * </p>
 * 
 * @see MethodParameterSpec
 */
public interface EnableAllocationMptTraceResponse extends Response {

	/**
	 * <p>
	 * Returns the error message for the allocation trace.
	 * </p> 
	 * 
	 * @return the error message for the allocation trace
	 */
	String getAllocationErrorMessage();
	
	/**
	 * <p>
	 * Returns the error message for the MPT trace.
	 * </p> 
	 * 
	 * @return the error message for the MPT trace
	 */
	String getMptErrorMessage();
	
	/**
	 * <p>
	 * Returns the allocation trace configuration object.
	 * </p> 
	 * 
	 * @return the allocation trace configuration object
	 */
	AllocationTraceConfiguration getConfiguration();

	/**
	 * <p>
	 * Returns the parameter specifications.
	 * </p> 
	 * 
	 * @return the parameter specifications.
	 */
	List<MethodParameterSpec> getParameterSpecs();

	/**
	 * <p>
	 * Returns the MPT error.
	 * </p> 
	 * 
	 * @return the MPT error
	 */
	MethodParameterTraceEnableError getMptError();

	/**
	 * <p>
	 * Indicates whether to include a "timestamp in milliseconds" argument as
	 * the first argument of every entry / exit event of this method.
	 * </p> 
	 * 
	 * @return a flag whether the timestamp argument was added
	 */
	boolean includeTimeStamp();

	/**
	 * <p>
	 * Indicates whether to append a "current thread cpu in nanoseconds" value
	 * to every entry and calling method exit event of this method.
	 * </p> 
	 * 
	 * @return a flag whether the cpu time argument was added
	 */
	boolean includeCpuTime();

	/**
	 * <p>
	 * Indicates whether to include a stack trace argument as the first argument
	 * of every entry event of this method.
	 * </p> 
	 * 
	 * @return a flag whether the stack trace argument was added
	 */
	boolean includeStackTrace();

	/**
	 * <p>
	 * Indicates whether to append a stack trace to every exit event of this
	 * method.
	 * </p> 
	 * 
	 * @return a flag whether the stack trace argument was added
	 */
	boolean includeStackTraceInExitEvents();

}
