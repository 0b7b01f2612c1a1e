package com.sap.jvm.profiling.memory.response;

/**
 * <p>
 * This interface is used for the response of the enable object death trace
 * command.
 * </p>
 */
public interface EnableObjectDeathTraceResponse {
}
