/*
 * Immutable aggregate of network traffic that pairs two parts. The NetworkOperations part holds
 * open and close counts, byte totals, durations and operation counts, and the NetworkLatencies
 * part holds the latency statistics. Getters delegate to one part or the other, and getSum adds
 * each part separately. Serialization writes operations, then latencies, with no header of its
 * own, so the read and write arguments of each part must match.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public final class NetworkOperationsAndLatencies implements Value<NetworkOperationsAndLatencies>
{
    /**
     * Built from the EMPTY values of both parts.
     */
    public static final NetworkOperationsAndLatencies EMPTY = new NetworkOperationsAndLatencies(NetworkOperations.EMPTY, NetworkLatencies.EMPTY);
    
    /**
     * Passed to the parts' write methods; it is 0, matching the literal 0 the reader constructor
     * hands to both parts, so changing it alone would break reading.
     */
    private static final int VERSION = 0;
    
    private final NetworkOperations operations;
    private final NetworkLatencies latencies;
    
    /**
     * Flat form: the first eight values go to NetworkOperations in the given order and the
     * remaining twelve go to NetworkLatencies, as three groups of min, max, sum and count.
     */
    public NetworkOperationsAndLatencies(long openCount, long closeCount, long readSum, long writtenSum,
            long readDuration, long writeDuration, long readOpCount, long writeOpCount,
            long minReadWriteLatency, long maxReadWriteLatency, long readWriteLatencySum, long readWriteLatencyCount,
            long minWriteReadLatency, long maxWriteReadLatency, long writeReadLatencySum, long writeReadLatencyCount,
            long minDefaultLatency, long maxDefaultLatency, long defaultLatencySum, long defaultLatencyCount)
    {
        this.operations = new NetworkOperations(openCount, closeCount, readSum, writtenSum, readDuration, writeDuration, readOpCount, writeOpCount);
        this.latencies = new NetworkLatencies(minReadWriteLatency, maxReadWriteLatency, readWriteLatencySum, readWriteLatencyCount, minWriteReadLatency, maxWriteReadLatency, writeReadLatencySum, writeReadLatencyCount, minDefaultLatency, maxDefaultLatency, defaultLatencySum, defaultLatencyCount);
    }

    /**
     * Stores the given parts by reference.
     */
    public NetworkOperationsAndLatencies(NetworkOperations operations,
            NetworkLatencies latencies)
    {
        this.operations = operations;
        this.latencies = latencies;
    }
    
    public NetworkOperationsAndLatencies(ResourceReader reader) throws IOException
    {
        // Operations are read first with true and latencies second with false; write must keep
        // this order and these flags.
        this.operations = new NetworkOperations(reader, true, 0);
        this.latencies = new NetworkLatencies(reader, false, 0);
    }

    /**
     * Open and close counts exist only on the operations part; NetworkOperationsAndDetails has no
     * equivalent.
     */
    public long getOpenCount()
    {
        return operations.getOpenCount();
    }

    public long getCloseCount()
    {
        return operations.getCloseCount();
    }

    public long getReadBytes()
    {
        return operations.getReadBytes();
    }

    public long getWrittenBytes()
    {
        return operations.getWrittenBytes();
    }

    public long getReadTime()
    {
        return operations.getReadTime();
    }

    public long getWriteTime()
    {
        return operations.getWriteTime();
    }

    public long getReadOperations()
    {
        return operations.getReadOperations();
    }

    public long getWriteOperations()
    {
        return operations.getWriteOperations();
    }

    /**
     * Latency getters delegate to the latencies part.
     */
    public long getMinReadWriteLatency()
    {
        return latencies.getMinReadWriteLatency();
    }

    public long getMaxReadWriteLatency()
    {
        return latencies.getMaxReadWriteLatency();
    }

    public long getReadWriteLatencySum()
    {
        return latencies.getReadWriteLatencySum();
    }

    public long getReadWriteLatencyCount()
    {
        return latencies.getReadWriteLatencyCount();
    }

    public long getMinWriteReadLatency()
    {
        return latencies.getMinWriteReadLatency();
    }

    public long getMaxWriteReadLatency()
    {
        return latencies.getMaxWriteReadLatency();
    }

    public long getWriteReadLatencySum()
    {
        return latencies.getWriteReadLatencySum();
    }

    public long getWriteReadLatencyCount()
    {
        return latencies.getWriteReadLatencyCount();
    }

    public long getMinDefaultLatency()
    {
        return latencies.getMinDefaultLatency();
    }

    public long getMaxDefaultLatency()
    {
        return latencies.getMaxDefaultLatency();
    }
    
    public long getDefaultLatencySum()
    {
        return latencies.getDefaultLatencySum();
    }
    
    public long getDefaultLatencyCount()
    {
        return latencies.getDefaultLatencyCount();
    }
    
    @Override
    public NetworkOperationsAndLatencies getSum(NetworkOperationsAndLatencies toAdd)
    {
        // Each part is summed with its counterpart from toAdd, so a sum never mixes operations
        // with latencies.
        return new NetworkOperationsAndLatencies(operations.getSum(toAdd.operations), latencies.getSum(toAdd.latencies));
    }
    
    @Override
    public String toString()
    {
        // Joins the two parts' own text with a comma.
        return operations.toString() + ", " + latencies.toString();
    }

    public void write(ResourceWriter writer) throws IOException {
        // Uses the same order and flags the reader constructor reads, with VERSION equal to the
        // literal 0 used there.
        operations.write(writer, true, VERSION);
        latencies.write(writer, false, VERSION);
    }
}
