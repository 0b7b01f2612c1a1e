package com.sap.jvm.profiling.controller.action;

import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;

/**
 * The action to enable a profiling trace.
 */
public interface EnableAction extends Action {

    /**
     * Returns the name of the trace set context in which the new trace shall be created
     * 
     * @return the name of the trace set context in which the new trace shall be created
     */
    String getTraceName();

    /**
     * Returns the trace specification.
     * 
     * @return the trace specification
     */
    ProfilingTraceSpec getTraceSpec();
}
