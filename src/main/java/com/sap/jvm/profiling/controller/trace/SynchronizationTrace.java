package com.sap.jvm.profiling.controller.trace;

/**
 * Interface representing a synchronization trace visible in the controller API.
 */
public interface SynchronizationTrace extends ProfilingTrace {
	
	/**
	 * @return the number of blocked events
	 */
	public abstract long getNrOfBlockedEvents();

	/**
	 * @return the aggregated time spent in blocked state
	 */
	public abstract long getBlockedTime();

	/**
	 * @return the number of wait events
	 */
	public abstract long getNrOfWaitEvents();

	/**
	 * Narrows the return type, so callers get a SynchronizationTraceSpec without a cast.
	 */
	@Override
	public abstract SynchronizationTraceSpec getSpecification();

}
