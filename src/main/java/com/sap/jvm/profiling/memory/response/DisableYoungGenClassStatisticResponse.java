package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface is used for the response of the disable young generation class
 * statistic command.
 * </p>
 */
public interface DisableYoungGenClassStatisticResponse extends Response {
}
