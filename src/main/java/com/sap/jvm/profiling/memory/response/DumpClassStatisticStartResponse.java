package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface is used to pass back the response elements in case of
 * <code>DumpClassStatisticStartCommand</code>.
 * </p>
 */
public interface DumpClassStatisticStartResponse extends Response {
    
}
