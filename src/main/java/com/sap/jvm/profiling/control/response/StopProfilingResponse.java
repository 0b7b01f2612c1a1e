/*
 * Marker response for a stop-profiling command; it adds nothing to Response.
 */
package com.sap.jvm.profiling.control.response;

import com.sap.jvm.profiling.core.Response;

public interface StopProfilingResponse extends Response {

  
}
