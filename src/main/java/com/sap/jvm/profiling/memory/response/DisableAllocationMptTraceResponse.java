package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface is used to pass back the response elements in case of disable
 * allocation MPT trace. If the trace was not ended successfully, one or two
 * error lines are included for the allocation and/or MPT trace.
 * </p>
 */
public interface DisableAllocationMptTraceResponse extends Response {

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

}
