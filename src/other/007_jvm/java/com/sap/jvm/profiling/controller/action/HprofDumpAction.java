package com.sap.jvm.profiling.controller.action;

/**
 * The action to dump HPROF.
 */
public interface HprofDumpAction extends Action {

    /**
     * Returns the trace name.
     * 
     * @return the trace name
     */
    String getTraceName();

}
