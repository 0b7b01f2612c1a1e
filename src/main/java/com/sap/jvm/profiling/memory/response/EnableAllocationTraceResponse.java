package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;

/**
 * <p>
 * This interface is used for the response of the enable allocation trace
 * command.
 * </p>
 */
public interface EnableAllocationTraceResponse extends Response {

	/**
	 * <p>
	 * Returns the allocation trace configuration.
	 * </p> 
	 * 
	 * @return the allocation trace configuration
	 */
	AllocationTraceConfiguration getConfiguration();

}
