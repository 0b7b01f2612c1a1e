/*
 * Immutable record of one socket's network activity: its descriptor, its open and close
 * timestamps, and the threads that opened and closed it. It also holds read and write byte totals,
 * durations and operation counts, plus a NetworkLatencies object with the latency statistics.
 * Values combine through getSum, which adds the counters and latencies and keeps each identity
 * field from whichever side has it set. The ResourceReader constructor and write form a pair that
 * must handle the same fields in the same order, ending with the latencies part.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class NetworkOperationsAndDetails implements Value<NetworkOperationsAndDetails>
{
    /**
     * Built through the main constructor with zero identity fields, null names and zero counters.
     * getSum replaces zero identity fields and null names with the other side's set values, and
     * zero counters add nothing.
     */
    public static final NetworkOperationsAndDetails EMPTY = new NetworkOperationsAndDetails(0, 0, 0, null, 0, 0, null, 0, 0, 0, 0, 0, 0, NetworkLatencies.EMPTY);
    
    /**
     * Format version written first by write and passed as both bounds to readVersion in the reader
     * constructor.
     */
    private static final int VERSION = 0;
    /**
     * Returned by the name getters in place of a null name, so callers of those getters never
     * receive null.
     */
    private static final UTF8String MISSING = UTF8Creator.create("");
    
    private final long fd;
    private final long openTimestamp;
    private final long closeTimestamp;
    private final long openingThreadId;
    private final UTF8String openingThreadName;
    private final long closingThreadId;
    private final UTF8String closingThreadName;
    private final long readBytes;
    private final long writtenBytes;
    private final long readTime;
    private final long writeTime;
    private final long readOperations;
    private final long writeOperations;
    private final NetworkLatencies latencies;
    
    /**
     * Flat form that takes the twelve latency values one by one and wraps them in a
     * NetworkLatencies. Positionally, the opening thread id and name come before the close
     * timestamp, unlike the field declaration order.
     */
    public NetworkOperationsAndDetails(long fd, long openTimestamp,
            long openingThreadId, UTF8String openingThreadName, long closeTimestamp, long closingThreadId,
            UTF8String closingThreadName, long readBytes,
            long writtenBytes, long readTime,
            long writeTime, long readOperations,
            long writeOperations, long minReadWriteLatency,
            long maxReadWriteLatency, long readWriteLatencySum,
            long readWriteLatencyCount, long minWriteReadLatency,
            long maxWriteReadLatency, long writeReadLatencySum,
            long writeReadLatencyCount, long minDefaultLatency,
            long maxDefaultLatency, long defaultLatencySum,
            long defaultLatencyCount)
    {
        this(fd, openTimestamp, openingThreadId, openingThreadName, closeTimestamp,
                closingThreadId, closingThreadName, readBytes, writtenBytes, readTime,
                writeTime, readOperations, writeOperations, 
                new NetworkLatencies(minReadWriteLatency,
                        maxReadWriteLatency, readWriteLatencySum,
                        readWriteLatencyCount, minWriteReadLatency,
                        maxWriteReadLatency, writeReadLatencySum,
                        writeReadLatencyCount, minDefaultLatency,
                        maxDefaultLatency, defaultLatencySum,
                        defaultLatencyCount));
    }

    /**
     * Main constructor; either thread name may be null and is then reported as MISSING by the
     * getters, and latencies is stored as given.
     */
    public NetworkOperationsAndDetails(long fd, long openTimestamp, long openingThreadId, UTF8String openingThreadName,
            long closeTimestamp, long closingThreadId, UTF8String closingThreadName, long readBytes,
            long writtenBytes, long readTime,
            long writeTime, long readOperations,
            long writeOperations, NetworkLatencies latencies)
    {
        this.fd = fd;
        this.openTimestamp = openTimestamp;
        this.openingThreadId = openingThreadId;
        this.openingThreadName = openingThreadName;
        this.closeTimestamp = closeTimestamp;
        this.closingThreadId = closingThreadId;
        this.closingThreadName = closingThreadName;
        this.readBytes = readBytes;
        this.writtenBytes = writtenBytes;
        // A negative read time is stored as 0 with a warning, so an input of -5 gives
        // getReadTime() == 0; results of getSum pass through here as well.
        if (readTime < 0) {
            this.readTime = 0;
            Trace.warn(() -> "Found negative read duration: readTime=" + readTime);
        } else {
            this.readTime = readTime;
        }
        // Write time is clamped the same way.
        if (writeTime < 0) {
            this.writeTime = 0;
            Trace.warn(() -> "Found negative write duration: writeTime=" + writeTime);
        } else {
            this.writeTime = writeTime;
        }
        this.readOperations = readOperations;
        this.writeOperations = writeOperations;
        this.latencies = latencies;
    }
    
    /**
     * Reads fields in exactly the order write emits them; unlike the main constructor, it stores
     * read and write times without clamping.
     */
    public NetworkOperationsAndDetails(ResourceReader reader) throws IOException
    {
        reader.readVersion(VERSION, VERSION);
        fd = reader.readInt64();
        openTimestamp = reader.readInt64();
        openingThreadId = reader.readInt64();
        // A boolean written by write says whether a name follows; false leaves the name null.
        if (reader.readBoolean()) {
            openingThreadName = reader.readUTF();
        } else {
            openingThreadName = null;
        }
        closeTimestamp = reader.readInt64();
        closingThreadId = reader.readInt64();
        if (reader.readBoolean()) {
            closingThreadName = reader.readUTF();
        } else {
            closingThreadName = null;
        }
        readBytes = reader.readInt64();
        writtenBytes = reader.readInt64();
        readTime = reader.readInt64();
        writeTime = reader.readInt64();
        readOperations = reader.readInt64();
        writeOperations = reader.readInt64();
        // The false and 0 arguments must match those passed to latencies.write in write.
        latencies = new NetworkLatencies(reader, false, 0);
    }

    public long getFd()
    {
        return fd;
    }
    
    public long getOpeningThreadId()
    {
        return openingThreadId;
    }
    
    public UTF8String getOpeningThreadName()
    {
        return openingThreadName == null ? MISSING : openingThreadName;
    }

    public long getOpenTimestamp()
    {
        return openTimestamp;
    }

    public long getClosingThreadId()
    {
        return closingThreadId;
    }

    public UTF8String getClosingThreadName()
    {
        return closingThreadName == null ? MISSING : closingThreadName;
    }

    public long getCloseTimestamp()
    {
        return closeTimestamp;
    }

    public long getReadBytes()
    {
        return readBytes;
    }

    public long getWrittenBytes()
    {
        return writtenBytes;
    }

    public long getReadTime()
    {
        return readTime;
    }

    public long getWriteTime()
    {
        return writeTime;
    }

    public long getReadOperations()
    {
        return readOperations;
    }

    public long getWriteOperations()
    {
        return writeOperations;
    }

    /**
     * Latency getters delegate to the wrapped NetworkLatencies.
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
    public NetworkOperationsAndDetails getSum(NetworkOperationsAndDetails toAdd)
    {
        // Merging keeps this value's descriptor unless toAdd carries a non-zero one. The thread
        // ids and timestamps below use a stricter positive check, and the names accept any
        // non-null value, so toAdd wins whenever it has the field set.
        long newFd = fd;
        if (toAdd.fd != 0)
        {
            newFd = toAdd.fd;
        }
        
        // Identity values of 0 or below in toAdd, such as those from EMPTY, never override this
        // value's.
        long newOpeningThreadId = openingThreadId;
        if (toAdd.openingThreadId > 0)
        {
            newOpeningThreadId = toAdd.openingThreadId;
        }
        
        long newClosingThreadId = closingThreadId;
        if (toAdd.closingThreadId > 0)
        {
            newClosingThreadId = toAdd.closingThreadId;
        }
        
        long newOpenTimestamp = openTimestamp;
        if (toAdd.openTimestamp > 0)
        {
            newOpenTimestamp = toAdd.openTimestamp;
        }
        
        long newCloseTimestamp = closeTimestamp;
        if (toAdd.closeTimestamp > 0)
        {
            newCloseTimestamp = toAdd.closeTimestamp;
        }

        // A null name in toAdd keeps this value's name, which may itself be null.
        UTF8String newOpeningThreadName = openingThreadName;
        if (toAdd.openingThreadName != null)
        {
            newOpeningThreadName = toAdd.openingThreadName;
        }
    
        UTF8String newClosingThreadName = closingThreadName;
        if (toAdd.closingThreadName != null)
        {
            newClosingThreadName = toAdd.closingThreadName;
        }
    
        // Counters are plain long sums, and latencies merge through NetworkLatencies.getSum.
        // Example: this has fd 5, openTimestamp 100 and readBytes 10; toAdd has fd 0,
        // openTimestamp 200 and readBytes 30; the result has fd 5, openTimestamp 200 and readBytes
        // 40. The result goes through the clamping constructor.
        return new NetworkOperationsAndDetails(newFd, newOpenTimestamp, newOpeningThreadId, newOpeningThreadName, newCloseTimestamp, newClosingThreadId,
                newClosingThreadName, readBytes + toAdd.readBytes, writtenBytes + toAdd.writtenBytes,
                readTime + toAdd.readTime, writeTime + toAdd.writeTime, readOperations + toAdd.readOperations,
                writeOperations + toAdd.writeOperations, latencies.getSum(toAdd.latencies));
    }
    
    @Override
    public String toString()
    {
        // Prints the raw name fields, so an absent name appears as null rather than as the empty
        // MISSING value.
        return "fd=" + fd + ", opened by " + openingThreadName + " [" + openingThreadId + "] at " + openTimestamp
                + ", closed by " + closingThreadName + " ["+ closingThreadId +"] at "+ closeTimestamp +", " + readBytes + " read bytes, " + writtenBytes + " written bytes, " +
                readTime + " read time, " + writeTime + " write time, " + readOperations + " read operations, " 
                + writeOperations + " write operations, " + latencies.toString();
    }
    
    /**
     * Writes the version, then the fields in the order the reader constructor expects; each thread
     * name is preceded by a presence flag and written only when non-null.
     */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt64(fd);
        writer.writeInt64(openTimestamp);
        writer.writeInt64(openingThreadId);
        writer.writeBoolean(openingThreadName != null);
        if (openingThreadName != null) {
            writer.writeUTF(openingThreadName);
        }
        writer.writeInt64(closeTimestamp);
        writer.writeInt64(closingThreadId);
        writer.writeBoolean(closingThreadName != null);
        if (closingThreadName != null) {
            writer.writeUTF(closingThreadName);
        }
        writer.writeInt64(readBytes);
        writer.writeInt64(writtenBytes);
        writer.writeInt64(readTime);
        writer.writeInt64(writeTime);
        writer.writeInt64(readOperations);
        writer.writeInt64(writeOperations);
        // Latencies are written last with the same false and 0 arguments the reader constructor
        // uses.
        latencies.write(writer, false, 0);
    }
}
