package com.sap.jvm.profiling.sync.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Response to disabling the synchronization trace.
 */
public interface DisableSynchronizationTraceResponse extends Response {

}
