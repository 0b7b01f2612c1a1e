/*
 * Action with a trace name that can build a ProfilingTrace inside a given ProfilingSession.
 */
package com.sap.jvm.profiling.controller.action;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;

public interface DumpAction extends Action {
  
  public String getTraceName();
  
  public ProfilingTrace create(ProfilingSession output);

}
