package com.sap.jvm.profiling.net.response;

import com.sap.jvm.profiling.core.Response;

/**
 * A {@link Response} to an {@link com.sap.jvm.profiling.net.command.DisableNetworkTraceCommand}.
 * 
 */
public interface DisableNetworkTraceResponse extends Response {

}
