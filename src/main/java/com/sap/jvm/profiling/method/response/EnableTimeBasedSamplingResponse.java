package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;

/**
 * The response to enabling time based sampling.
 *
 */
public interface EnableTimeBasedSamplingResponse extends Response {
	/**
	 * Returns the TimeBasedSamplingConfiguration in use if successfully enabled
	 * otherwise null. 
	 */
	public TimeBasedSamplingConfiguration getConfiguration();

	/**
	 * Tells whether smooth was requested but not honored
	 * 
	 * @return true, if smooth was requested but not honored
	 */
	public boolean smoothRequestedButFailed();
}
