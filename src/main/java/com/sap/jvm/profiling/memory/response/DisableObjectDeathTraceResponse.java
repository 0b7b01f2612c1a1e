package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface is used for the response of the disable object death trace
 * command.
 * </p>
 */
public interface DisableObjectDeathTraceResponse extends Response {
}
