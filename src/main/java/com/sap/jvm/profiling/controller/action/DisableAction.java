/*
 * Action tied to one ProfilingTrace, which getTrace returns.
 */
package com.sap.jvm.profiling.controller.action;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;

public interface DisableAction extends Action {
  
  public ProfilingTrace getTrace();

}
