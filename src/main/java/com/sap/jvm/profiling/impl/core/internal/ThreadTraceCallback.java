package com.sap.jvm.profiling.impl.core.internal;

import com.sap.jvm.profiling.thread.event.ThreadStateSamplingEvent;

/**
 * The callback interface for handling incoming internal events of the thread.
 *
 */
public interface ThreadTraceCallback {

	/**
	 * Adds a sample which was taken periodically, or in the context of an enumerate all threads after snapshot.
	 *
	 * @param sample
	 *            the sample.
	 */
	void addSample(ThreadStateSamplingEvent sample);

}
