/*
 * Describes a column whose cells are NetworkOperations values, with one LongValueColumn per
 * attribute: read and write operation counts, times and byte totals, open and close counts, and
 * derived throughput and per-operation figures. It is NetworkOperationsAndLatenciesColumn without
 * the latency columns.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface NetworkOperationsColumn extends ObjectColumn<NetworkOperations>
{
    public LongValueColumn getWriteOperationsColumn();
    
    public LongValueColumn getReadOperationsColumn();
    
    public LongValueColumn getWriteTimeColumn();
    
    public LongValueColumn getReadTimeColumn();
    
    public LongValueColumn getWrittenBytesColumn();
    
    public LongValueColumn getReadBytesColumn();
    
    public LongValueColumn getOpenCountColumn();
    
    public LongValueColumn getCloseCountColumn();
    
    public LongValueColumn getReadTroughputColumn();

    public LongValueColumn getWriteThroughputColumn();
    
    public LongValueColumn getReadBytesPerOperationColumn();
    
    public LongValueColumn getWrittenBytesPerOperationColumn();
    
    public LongValueColumn getTimePerReadOperationColumn();
    
    public LongValueColumn getTimePerWriteOperationColumn();
}
