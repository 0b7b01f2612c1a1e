package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.core.ProfilingTraceType;

/**
 * Interface for a set of profiling traces. Traces can be queried
 * 
 * <ul>
 * <li>via the contains methods to check if a particular trace is contained or</li>
 * <li>via the index to get the corresponding trace</li>
 * </ul>
 */
public interface ProfilingTraceSet {

	public abstract boolean contains(ProfilingTrace trace);

	public abstract boolean contains(ProfilingTraceType type);

	public abstract int size();

	/**
	 * Valid indexes run from 0 to size() - 1. The no-argument get() returns all traces as an
	 * array.
	 */
	public abstract ProfilingTrace get(int i);

	public abstract ProfilingTrace[] get();

}
