package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;

/**
 * The response to enabling method coverage.
 *
 */
public interface EnableMethodCoverageResponse extends Response {
    
}
