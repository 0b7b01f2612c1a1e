/*
 * Declares a column of NetworkLatencies values that also exposes one long-valued column for each
 * statistic of the three latency groups (read/write, write/read and default): minimum, maximum,
 * sum, count and average. Implementers decide how each sub-column is filled from the stored
 * values.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * Interface for all providers of a {@link NetworkLatencies} column.
 */
public interface NetworkLatenciesColumn extends ObjectColumn<NetworkLatencies>
{
	public abstract LongValueColumn getMinReadWriteLatencyColumn();

	public abstract LongValueColumn getMaxReadWriteLatencyColumn();

	public abstract LongValueColumn getReadWriteLatencySumColumn();

	public abstract LongValueColumn getReadWriteLatencyCountColumn();

	/**
	 * NetworkLatencies has no average getter, so each implementation must derive this column from
	 * the other stored values.
	 */
	public abstract LongValueColumn getAverageReadWriteLatencyColumn();

	public abstract LongValueColumn getMinWriteReadLatencyColumn();

	public abstract LongValueColumn getMaxWriteReadLatencyColumn();

	public abstract LongValueColumn getWriteReadLatencySumColumn();

	public abstract LongValueColumn getWriteReadLatencyCountColumn();

	public abstract LongValueColumn getAverageWriteReadLatencyColumn();

	public abstract LongValueColumn getMinDefaultLatencyColumn();

	public abstract LongValueColumn getMaxDefaultLatencyColumn();

	public abstract LongValueColumn getDefaultLatencySumColumn();

	public abstract LongValueColumn getDefaultLatencyCountColumn();

	public abstract LongValueColumn getAverageDefaultLatencyColumn();
}
