package com.sap.jvm.monitor.statistic.allocation;

import com.sap.jvm.APIFactory;

import java.util.Map;

/**
 * This class provides access to the allocation statistic trace
 */
public class AllocationStatisticTrace {

	/**
	 * Starts allocation statistic trace.
	 * 
	 * @return whether tracing was already turned on
	 */
	public static synchronized boolean start() {
		// The result says whether tracing was already on before this call. It does not say whether
		// starting succeeded.
		return APIFactory.startAllocationStatisticTrace();
	}

	/**
	 * Gets the allocations done since the last call to {@link #start()} and {@link #get()}. (including a call to
	 * System.gc() inside calling this method)
	 * 
	 * @return A map with tag as key and an allocation statistic object as value
	 * 
	 * @throws IllegalStateException
	 *             if trace is not turned on
	 */
	public static synchronized Map<Short, AllocationStatistic> get() {
		// Every method here locks the class, so start, get, getTagsForObjects and stop calls made
		// through this class run one at a time.
		return APIFactory.getAllocationStatisticTrace();
	}

	/**
	 * Gets the allocations done since the last call to {@link #start()} and {@link #get()}.
	 * 
	 * @param doCallSystemGc
	 *            should method signal system that garbage collection is needed
	 * @return A map with tag as key and an allocation statistic object as value
	 * 
	 * @throws IllegalStateException
	 *             if trace is not turned on
	 */
	public static synchronized Map<Short, AllocationStatistic> get(boolean doCallSystemGc) {
		// true takes the same path as get(), which includes the System.gc() call. false reads the
		// statistic without it.
		if (doCallSystemGc) {
			return get();
		} else {
			return APIFactory.getAllocationStatisticTraceWithoutGC();
		}
	}

	/**
	 * Gets the tags for the given objects, if objects are not allocated during trace
	 * 
	 * @return the tags for the given objects
	 */
	public static synchronized short[] getTagsForObjects(Object[] objects) {
		return APIFactory.getAllocationStatisticTraceTagsForObjects(objects);
	}

	/**
	 * Stops allocation statistic trace.
	 * 
	 * @return A map with tag as key and an allocation statistic object as value
	 * 
	 * @throws IllegalStateException
	 *             if trace is not turned on
	 */
	public static synchronized Map<Short, AllocationStatistic> stop() {
		// Returns the final map collected up to this stop.
		return APIFactory.stopAllocationStatisticTrace();
	}

}
