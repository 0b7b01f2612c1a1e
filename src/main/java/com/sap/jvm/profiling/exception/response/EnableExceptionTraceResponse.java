package com.sap.jvm.profiling.exception.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.exception.command.ExceptionTraceConfiguration;

/**
 * This class encapsulates information about the enable exception trace command.
 */
public interface EnableExceptionTraceResponse extends Response {
    /**
     * Gets the exception trace configuration from the response
     * @return the exception trace configuration
     */
    public ExceptionTraceConfiguration getConfig();
}
