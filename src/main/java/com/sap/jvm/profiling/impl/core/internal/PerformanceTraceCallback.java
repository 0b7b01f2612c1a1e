package com.sap.jvm.profiling.impl.core.internal;

import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;

/**
 * The callback interface for handling incoming internal events of the performance.
 *
 */
public interface PerformanceTraceCallback {

	/**
	 * Adds a sample which was taken periodically.
	 *
	 * @param sample
	 *            the sample.
	 */
	void addSample(TimeBasedSamplingEvent sample);
}
