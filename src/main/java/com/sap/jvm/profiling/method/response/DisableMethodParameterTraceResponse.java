package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;

/**
 * The response to disabling method parameter trace.
 */
public interface DisableMethodParameterTraceResponse extends Response {
}
