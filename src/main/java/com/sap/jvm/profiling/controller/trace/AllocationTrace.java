package com.sap.jvm.profiling.controller.trace;

/**
 * Core interface for all allocation tracers.
 * 
 */
public interface AllocationTrace extends ProfilingTrace {

	/**
	 * Return the number of allocated bytes.
	 * 
	 * @return the number of allocated bytes.
	 */
	public long getNrOfAllocatedBytes();

	/**
	 * Returns the number of allocations.
	 * 
	 * @return the number of allocations
	 */
	public long getNrOfAllocations();

	/**
	 * Narrows the return type so allocation-specific settings are reachable without a cast.
	 */
	@Override
	public AllocationTraceSpec getSpecification();

}
