/*
 * Marker response for a pause-tracing command, with no extra members.
 */
package com.sap.jvm.profiling.control.response;

import com.sap.jvm.profiling.core.Response;

public interface PauseTracingResponse extends Response {
  
}
