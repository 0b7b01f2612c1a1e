package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;

/**
 * The response to enabling method trace.
 *
 */
public interface EnableMethodTraceResponse extends Response {

}
