/*
 * Action with a trace name that creates a ProfilingTrace inside the ProfilingSession passed to it.
 */
package com.sap.jvm.profiling.controller.action;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;

public interface EnableAction extends Action {
    
    public String getTraceName();
    
    public ProfilingTrace createTrace(ProfilingSession profilingSession);

}
