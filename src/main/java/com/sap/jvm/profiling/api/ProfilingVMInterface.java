package com.sap.jvm.profiling.api;

import java.io.OutputStream;

/**
 * All exported methods of the VM must be provided by implementing the {@link ProfilingVMInterface}.
 *
 */
public interface ProfilingVMInterface {
    /**
     * VmProfiling.startProfiling calls this only after its permission check and its null check.
     */
    OutputStream getOutputStream(String filePrefix);
    ProfilingVersion getVersion();
	void stopAllProfilingRuns();
}
