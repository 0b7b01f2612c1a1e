package com.sap.jvm.profiling.sync.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Response to disabling the monitor slow enter trace.
 */
public interface DisableMonitorSlowEnterTraceResponse extends Response {

}
