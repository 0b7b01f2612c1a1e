package com.sap.jvm.profiling.controller.trace;

/**
 * Core interface for all file I/O tracers.
 * 
 */
public interface IOTrace extends ProfilingTrace {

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
	 * Narrows the return type so file I/O settings are reachable without a cast. The byte and
	 * duration getters report reads and writes both separately and combined.
	 */
	@Override
	public IOTraceSpec getSpecification();

}
