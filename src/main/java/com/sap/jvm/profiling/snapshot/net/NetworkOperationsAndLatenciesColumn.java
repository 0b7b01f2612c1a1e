/*
 * Describes a column whose cells are NetworkOperationsAndLatencies values and also exposes each of
 * their attributes as its own LongValueColumn. The attributes match
 * NetworkOperationsAndDetailsColumn, except that the descriptor, timestamps and thread identity
 * are replaced by open and close counts. This fits values built by
 * NetworkOperationsAndLatencies.getSum, which adds counts instead of keeping one socket's
 * identity.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface NetworkOperationsAndLatenciesColumn extends ObjectColumn<NetworkOperationsAndLatencies>
{
    public LongValueColumn getWriteOperationsColumn();
    
    public LongValueColumn getReadOperationsColumn();
    
    public LongValueColumn getWriteTimeColumn();
    
    public LongValueColumn getReadTimeColumn();
    
    public LongValueColumn getWrittenBytesColumn();
    
    public LongValueColumn getReadBytesColumn();
    
    /**
     * Open and close counts correspond to getOpenCount and getCloseCount on the value class, which
     * read them from the wrapped NetworkOperations.
     */
    public LongValueColumn getOpenCountColumn();
    
    public LongValueColumn getCloseCountColumn();
    
    public LongValueColumn getReadTroughputColumn();

    public LongValueColumn getWriteThroughputColumn();
    
    public LongValueColumn getReadBytesPerOperationColumn();
    
    public LongValueColumn getWrittenBytesPerOperationColumn();
    
    public LongValueColumn getTimePerReadOperationColumn();
    
    public LongValueColumn getTimePerWriteOperationColumn();
    
    /**
     * Latency columns come in three groups of min, max, sum, count and average; only the average
     * has no matching getter on the value class.
     */
    public LongValueColumn getMinReadWriteLatencyColumn();
    
    public LongValueColumn getMaxReadWriteLatencyColumn();
    
    public LongValueColumn getReadWriteLatencySumColumn();
    
    public LongValueColumn getReadWriteLatencyCountColumn();
    
    public LongValueColumn getAverageReadWriteLatencyColumn();

    public LongValueColumn getMinWriteReadLatencyColumn();
    
    public LongValueColumn getMaxWriteReadLatencyColumn();
    
    public LongValueColumn getWriteReadLatencySumColumn();
    
    public LongValueColumn getWriteReadLatencyCountColumn();
    
    public LongValueColumn getAverageWriteReadLatencyColumn();

    public LongValueColumn getMinDefaultLatencyColumn();
    
    public LongValueColumn getMaxDefaultLatencyColumn();
    
    public LongValueColumn getDefaultLatencySumColumn();
    
    public LongValueColumn getDefaultLatencyCountColumn();
    
    public LongValueColumn getAverageDefaultLatencyColumn();
}
