/*
 * Trace-info response that returns arrays of start-trace responses, either per session type or
 * through getMyStartTraceResponses.
 */
package com.sap.jvm.profiling.control.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.ProfilingSessionType;

public interface ProfilingTraceInfoResponse extends Response {
  
  Response[] getStartTraceResponses(ProfilingSessionType sessionType);
  
  Response[] getMyStartTraceResponses();
}
