package com.sap.jvm.profiling.controller.action;

/**
 * The action to dump threads.
 */
public interface ThreadDumpAction extends Action {

    /**
     * Gets the name of this thread dump trace.
     * 
     * @return this thread dump trace name
     */
    String getTraceName();
}
