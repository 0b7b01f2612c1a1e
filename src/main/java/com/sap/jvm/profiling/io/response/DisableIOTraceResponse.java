package com.sap.jvm.profiling.io.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Response to disabling I/O tracing with {@link DisableIOTraceCommand}.
 */
public interface DisableIOTraceResponse extends Response {
}
