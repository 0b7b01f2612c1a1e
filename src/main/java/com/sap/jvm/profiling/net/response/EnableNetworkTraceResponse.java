package com.sap.jvm.profiling.net.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;

/**
 * A {@link Response} to an {@link com.sap.jvm.profiling.net.command.EnableNetworkTraceCommand}.
 * 
 */
public interface EnableNetworkTraceResponse extends Response {

	/**
	 * The network trace configuration returned with the response to the enable command.
	 */
	public NetworkTraceConfiguration getConfiguration();
}
