package com.sap.jvm.profiling.controller.trace;

/**
 * Core interface for all network I/O tracers.
 * 
 */
public interface NetworkTrace extends ProfilingTrace {

	/**
	 * Returns the number of transferred bytes.
	 * 
	 * @return the number of transferred bytes
	 */
	public long getNrOfTransferredBytes();

	/**
	 * Returns the number of read bytes.
	 * 
	 * @return the number of read bytes
	 */
	public long getNrOfReadBytes();

	/**
	 * Returns the number of written bytes.
	 * 
	 * @return the number of written bytes
	 */
	public long getNrOfWrittenBytes();

	/**
	 * Returns the duration of transfers.
	 * 
	 * @return the duration of transfers
	 */
	public long getDuration();

	/**
	 * Returns the duration of reads.
	 * 
	 * @return the duration of reads
	 */
	public long getReadDuration();

	/**
	 * Returns the duration of writes.
	 * 
	 * @return the duration of writes
	 */
	public long getWriteDuration();

	/**
	 * Narrows the return type so callers can reach network-specific settings such as host
	 * resolution without a cast.
	 */
	@Override
	public NetworkTraceSpec getSpecification();
}
