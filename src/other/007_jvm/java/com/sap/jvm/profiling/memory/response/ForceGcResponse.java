package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * The response to {@link ForceGcCommand}.
 */
public interface ForceGcResponse extends Response {
	
}
