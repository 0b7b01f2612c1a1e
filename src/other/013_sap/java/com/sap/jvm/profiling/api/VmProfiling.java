package com.sap.jvm.profiling.api;

import com.sap.jvm.impl.profiling.ProfilingControl;
import com.sap.jvm.monitor.vm.VmInfo;

/**
 * This class provides access to trace control within the VM. All API methods are static (no need to
 * create an object).
 */
public final class VmProfiling {

    /**
     * No object construction.
     */
    private VmProfiling() {}

    /**
     * Creates a new profiling run.
     *
     * @param filename
     *            the file name of the run
     * @return the profiling run
     * @throws IllegalArgumentException
     *             in case of illegal arguments
     */
    public static ProfilingRun create(String filename) {
        // Only null is rejected here. An empty name or any other name is passed on unchanged.
        if (filename == null) {
            throw new IllegalArgumentException("The \"filename\" parameter is null.");
        }

        return new ProfilingRun(filename);
    }

    /**
     * Determines if the specific capability is supported.
     *
     * @param capability
     *            the request capability
     * @return <code>true</code> if the capability is supported, otherwise <code>false</code>
     */
    public static boolean isSupported(ProfilingCapabilities capability) {

        // Only these two filtered trace variants report unsupported. Every other value, null
        // included, reports supported, which makes ProfilingTraceSpec.isSupported false only for
        // specs that need one of these two.
        if (capability == ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter) {
            return false;
        }

        if (capability == ProfilingCapabilities.MethodCoverageTraceWithThreadAnnotationFilter) {
            return false;
        }

        return true;
    }

    /**
     * Determines if a profiling trace is enabled.
     *
     * @return <code>true</code> if one trace is enabled, otherwise <code>false</code>
     */
    public static boolean isProfilingStarted() {
        // True as soon as at least one run is active, not only when a specific trace is active.
        return VmInfo.getProfilingInfo().getNrOfActiveProfilingRuns() != 0;
    }

    /**
     * Stops all profiling runs.
     */
    public static void stopAllProfilingRuns() {
        ProfilingControl.stopAllProfilingRuns();
    }
}
