package com.sap.jvm.profiling.controller.trace;

/**
 * This interface represents a GC analysis trace. A GC analysis traces
 * adds at least the following data to the underlying {@link ProfilingTrace}.
 * <ul>
 * <li> duration of the recorded period
 * <li> number of garbage collection phases run during the period
 * </ul> 
 *
 */
public interface GCAnalysisTrace extends ProfilingTrace {

	/**
	 * Returns the number of garbage collection phases run during the
	 * recorded period.
	 * @return number of garbage collection phases run during the 
	 * recorded period.
	 */
	public long getNrOfGcs();
	
	/**
	 * Returns the time difference in millis between start and end time of
	 * this trace.
	 * @return time difference in millis between start and end time of the 
	 * trace.
	 */
	public long getDuration();
	
}
