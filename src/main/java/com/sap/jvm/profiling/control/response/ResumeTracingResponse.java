/*
 * Marker response for a resume-tracing command; it adds nothing to Response.
 */
package com.sap.jvm.profiling.control.response;

import com.sap.jvm.profiling.core.Response;

public interface ResumeTracingResponse extends Response {
  
}
