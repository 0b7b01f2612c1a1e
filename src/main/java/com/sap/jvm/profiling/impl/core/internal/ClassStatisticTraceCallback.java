package com.sap.jvm.profiling.impl.core.internal;

import com.sap.jvm.profiling.memory.event.BasicClassStatistic;

/**
 * The callback interface for handling incoming internal events of the class statistic.
 *
 */
public interface ClassStatisticTraceCallback {

	/**
	 * Adds a {@link BasicClassStatistic} sample which was taken periodically.
	 *
	 * @param sample
	 *            the incoming {@link BasicClassStatistic} internal event.
	 */
	void addSample(BasicClassStatistic sample);
}
