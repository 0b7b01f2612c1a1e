package com.sap.jvm.profiling.io.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;

/**
 * Response object of the 'EnableIOTraceCommand' command.
 *
 * @see EnableIOTraceCommand
 */
public interface EnableIOTraceResponse extends Response {
    
    /**
     * Returns the {@link IOTraceConfiguration} for this trace.
     * 
     * @return The {@link IOTraceConfiguration} for this trace.
     */
    IOTraceConfiguration getConfiguration();
}
