package com.sap.jvm.profiling.sync.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Response to enabling the monitor slow enter trace.
 */
public interface EnableMonitorSlowEnterTraceResponse extends Response {

    /**
     * Checks whether the trace is configured so that it collects stack traces as well.
     * @return <code>true</code> if the trace is configured to collect stack traces, <code>false</code> otherwise.
     */
    boolean includesStackTraces();
}
