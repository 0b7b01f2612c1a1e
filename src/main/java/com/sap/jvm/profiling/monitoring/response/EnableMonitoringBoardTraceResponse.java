package com.sap.jvm.profiling.monitoring.response;

import com.sap.jvm.profiling.core.Response;

/**
 * The response to the command EnableMonitoringBoardTraceCommand
 *
 */
public interface EnableMonitoringBoardTraceResponse extends Response {

	/**
	 * Tells if only the mandatory information for the first event is returned otherwise all available information is returned
	 */
	public boolean onlyFirst();
	
	/**
	 * After every x-th gc an entire monitoring board event is send to the client.
	 */
	public int getFullInterval();
	
	/**
	 * After every x-th gc an diff to the most recently send monitoring board event is send. However if during
	 * this time a monitoring board event is send, this diff is not send. Defines how sparse these diffs are send.
	 */
	public int getUpdateInterval();
	
}
