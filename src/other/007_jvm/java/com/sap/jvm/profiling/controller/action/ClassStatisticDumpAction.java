package com.sap.jvm.profiling.controller.action;

/**
 * The action to dump class statistics.
 */
public interface ClassStatisticDumpAction extends Action {

    /**
     * Returns the trace name.
     * 
     * @return the trace name
     */
    String getTraceName();

}
