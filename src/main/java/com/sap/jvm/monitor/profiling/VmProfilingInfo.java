package com.sap.jvm.monitor.profiling;

/**
 * Profiling information about a virtual machine.
 */
public interface VmProfilingInfo {

    /**
     * @return the port the profiling server listens on, or -1 if there is none
     */
    int getProfilingPort();
}
