package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface is used for the response of the gc history file dump command.
 * If the gc history file dump was not successful an error line is returned.
 * </p>
 */
public interface GcHistoryFileDumpResponse extends Response {
}
