package com.sap.jvm.profiling.controller.trace;

/**
 * Core interface for GC tracers.
 * 
 */
public interface GcTrace extends ProfilingTrace {

	/**
	 * Returns the total duration.
	 * 
	 * @return the total duration
	 */
	public long getDurationTotal();

	/**
	 * Returns the duration of a full GC.
	 * 
	 * @return the duration of a full GC
	 */
	public long getDurationFull();

	/**
	 * Returns the duration of a young GC.
	 * 
	 * @return the duration of a young GC
	 */
	public long getDurationYoung();

	/**
	 * Returns the duration of a concurrent GC.
	 * 
	 * @return the duration of a concurrent GC
	 */
	public long getDurationConc();

	/**
	 * Returns the maximum duration.
	 * 
	 * @return the maximum duration
	 */
	public long getMaxDuration();

	/**
	 * Returns the maximum duration of a full gc.
	 * 
	 * @return the maximum duration of a full gc
	 */
	public long getMaxDurationFull();

	/**
	 * Returns the maximum duration of a young gc.
	 * 
	 * @return the maximum duration of a young gc
	 */
	public long getMaxDurationYoung();

	/**
	 * Returns the maximum duration of a concurrent gc.
	 * 
	 * @return the maximum duration of a concurrent gc
	 */
	public long getMaxDurationConc();

	/**
	 * Returns the total number of gcs.
	 * 
	 * @return the total number of gcs
	 */
	public long getNrOfGcsTotal();

	/**
	 * Returns the number of full gcs.
	 * 
	 * @return the number of full gcs
	 */
	public long getNrOfGcsFull();

	/**
	 * Returns the number of young gcs.
	 * 
	 * @return the number of young gcs
	 */
	public long getNrOfGcsYoung();

	/**
	 * Returns the number of concurrent gcs.
	 * 
	 * @return the number of concurrent gcs
	 */
	public long getNrOfGcsConc();

}
