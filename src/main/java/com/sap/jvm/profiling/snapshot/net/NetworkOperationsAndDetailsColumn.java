/*
 * Describes a tabular view of per-socket network records as parallel columns, one per attribute:
 * read and write operation counts, times and byte totals, the descriptor, open and close
 * timestamps, the opening and closing thread ids and names, and three families of latency
 * statistics. It does not extend ObjectColumn, unlike the other operation column interfaces in
 * this package, so it offers only the per-attribute columns and no column of whole records.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

public interface NetworkOperationsAndDetailsColumn
{
    public LongValueColumn getWriteOperationsColumn();
    
    public LongValueColumn getReadOperationsColumn();
    
    public LongValueColumn getWriteTimeColumn();
    
    public LongValueColumn getReadTimeColumn();
    
    public LongValueColumn getWrittenBytesColumn();
    
    public LongValueColumn getReadBytesColumn();
    
    public LongValueColumn getFdColumn();
    
    public LongValueColumn getOpenTimestampColumn();
    
    public LongValueColumn getOpeningThreadIdColumn();
    
    /**
     * Thread names come as UTF8String columns, while every other attribute, thread ids included,
     * is a LongValueColumn.
     */
    public UTF8StringColumn getOpeningThreadNameColumn();
    
    public LongValueColumn getCloseTimestampColumn();

    public LongValueColumn getClosingThreadIdColumn();
    
    public UTF8StringColumn getClosingThreadNameColumn();
    
    /**
     * The throughput, per-operation and average columns from here on have no matching getter on
     * NetworkOperationsAndDetails, which holds only raw counts, sums, minima and maxima.
     */
    public LongValueColumn getReadTroughputColumn();

    public LongValueColumn getWriteThroughputColumn();
    
    public LongValueColumn getReadBytesPerOperationColumn();
    
    public LongValueColumn getWrittenBytesPerOperationColumn();
    
    public LongValueColumn getTimePerReadOperationColumn();
    
    public LongValueColumn getTimePerWriteOperationColumn();
    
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
