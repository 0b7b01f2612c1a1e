/*
 * Marker subtype of Response with no members, distinguished only by type.
 */
package com.sap.jvm.profiling.thread.response;

import com.sap.jvm.profiling.core.Response;

public interface EnableThreadStateSamplingResponse extends Response {
    
}
