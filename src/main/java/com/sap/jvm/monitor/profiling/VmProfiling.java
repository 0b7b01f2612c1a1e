package com.sap.jvm.monitor.profiling;

import java.io.OutputStream;

/**
 * The Class VmProfiling.
 * 
 * @deprecated Delegates to {@link com.sap.jvm.profiling.api.VmProfiling}.
 */
@Deprecated
public class VmProfiling {

	/**
	 * This method creates an output stream and starts profiling.
	 * 
	 * @param outputName
	 *            the file prefix.
	 * 
	 * @return the output stream.
	 */
	public static OutputStream startProfiling(String outputName) {
		// The stream is whatever the other profiling API returns. This class adds no handling of
		// its own.
		return com.sap.jvm.profiling.api.VmProfiling.startProfiling(outputName);
	}

	/**
	 * This method stops all running profilings.
	 */
	public static void stopAllProfilingRuns() {
		com.sap.jvm.profiling.api.VmProfiling.stopAllProfilingRuns();
	}

	/**
	 * Gets the profiler version as version object.
	 * 
	 * @return the version object.
	 */
	public static synchronized ProfilingVersion getVersion() {
		com.sap.jvm.profiling.api.ProfilingVersion theRealVersion = com.sap.jvm.profiling.api.VmProfiling
				.getVersion();
		// Copies the three version parts into this package's ProfilingVersion, so callers of this
		// API never get the other API's type.
		return new ProfilingVersion(theRealVersion.getMajorVersion(), theRealVersion.getMinorVersion(),
				theRealVersion.getMicroVersion());
	}

}
