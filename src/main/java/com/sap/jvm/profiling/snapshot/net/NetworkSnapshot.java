/*
 * Describes a snapshot of traced network activity: byte totals and durations split into reads and
 * writes, its NetworkTraceConfiguration, and an iterator over its events.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.Snapshot;

public interface NetworkSnapshot extends Snapshot
{
    public long getNrOfTransferredBytes();
    
    public long getNrOfWrittenBytes();
    
    public long getNrOfReadBytes();
    
    public long getDuration();
    
    public long getReadDuration();
    
    public long getWriteDuration();

    /**
     * Building the iterator can be cancelled, which surfaces as OperationCanceledException.
     */
    public NetworkEventIterator getNetworkEventIterator(ProgressReporter reporter, String projection) throws OperationCanceledException;
    
    public NetworkTraceConfiguration getTraceConfiguration();
}
