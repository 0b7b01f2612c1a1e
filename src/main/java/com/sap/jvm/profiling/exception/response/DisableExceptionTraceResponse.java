package com.sap.jvm.profiling.exception.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Represents a response on a disable exception trace command sent to the JVM.
 */
public interface DisableExceptionTraceResponse extends Response {
}
