package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Network io reflects all socket invocations (open, close, read, write) on a particular socket. In addition the
 * {@link NetworkOperationsAndDetails} contains details about a socket, such as the file descriptor identifier, the opening
 * and closing thread and the open and close timestamp. These details may be helpful to backtrack single io operations to a
 * particular socket.
 */
public final class NetworkOperationsAndDetails implements Value<NetworkOperationsAndDetails> {
    /**
     * fd, timestamps and thread ids are 0 and both names are null. So when EMPTY is passed to
     * getSum, every detail of the receiver is kept and only the zero counters are added.
     */
    public static final NetworkOperationsAndDetails EMPTY = new NetworkOperationsAndDetails(0, 0, 0, null, 0, 0, null, 0, 0, 0, 0, 0, 0, NetworkLatencies.EMPTY);

    private static final int VERSION = 0;
    /**
     * The name getters return this in place of null. Through the getters, an unknown name cannot
     * be told apart from a name that is really empty.
     */
    private static final UTF8String MISSING = UTF8Creator.create("");

    /**
     * File descriptor
     */
    private final long fd;

    /**
     * The timestamp, when the file was opened
     */
    private final long openTimestamp;

    /**
     * The timestamp, when the file was closed
     */
    private final long closeTimestamp;

    /**
     * The id of the thread, that opened the file
     */
    private final long openingThreadId;

    /**
     * The name of the thread, that opened the file, may be null
     */
    private final UTF8String openingThreadName;

    /**
     * The id of the thread, that closed the file
     */
    private final long closingThreadId;

    /**
     * The name of the thread, that closed the file, may be null
     */
    private final UTF8String closingThreadName;

    /**
     * The sum of bytes read
     */
    private final long readBytes;

    /**
     * The sum of bytes written
     */
    private final long writtenBytes;

    /**
     * The sum of read times
     */
    private final long readTime;

    /**
     * The sum of write times
     */
    private final long writeTime;

    /**
     * The sum of read operations
     */
    private final long readOperations;

    /**
     * The sum of write operations
     */
    private final long writeOperations;

    /**
     * The latencies
     */
    private final NetworkLatencies latencies;

    /**
     * @param fd The socket file descriptor
     * @param openTimestamp The timestamp, when the file was opened
     * @param openingThreadId The id of the thread, that opened the file
     * @param openingThreadName The name of the thread, that opened the file. May be null.
     * @param closeTimestamp The timestamp, when the file was closed
     * @param closingThreadId The id of the thread, that closed the file
     * @param closingThreadName The name of the thread, that closed the file. May be null.
     * @param readBytes The sum of bytes read
     * @param writtenBytes The sum of bytes written
     * @param readTime The sum of read times. If the value is negative 0 is used as <code>readTime</code>
     * and a {@link Trace#warn(String , Throwable)} is issued
     * @param writeTime The sum of write times. If the value is negative 0 is used as <code>writeTime</code> and
     * a {@link Trace#warn(String , Throwable)} is issued
     * @param readOperations The absolute number of reads
     * @param writeOperations The absolute number of writes
     * @param minReadWriteLatency the minimum read-write latency in nanosecond
     * @param maxReadWriteLatency the maximum read-write latency in nanosecond
     * @param readWriteLatencySum the sum of all read-write latencies in nanosecond
     * @param readWriteLatencyCount the number of determined read-write latencies
     * @param minWriteReadLatency the minimum write-read latency in nanosecond
     * @param maxWriteReadLatency the maximum write-read latency in nanosecond
     * @param writeReadLatencySum the sum of all write-read latencies in nanosecond
     * @param writeReadLatencyCount the number of determined write-read latencies
     * @param minDefaultLatency the minimum default latency in nanosecond
     * @param maxDefaultLatency the maximum default latency in nanosecond
     * @param defaultLatencySum the sum of all default latencies in nanosecond
     * @param defaultLatencyCount the number of determined default latencies
     * @see #NetworkOperationsAndDetails(long, long, long, UTF8String, long, long, UTF8String, long, long, long, long, long, long, NetworkLatencies)
     */
    public NetworkOperationsAndDetails(long fd,
                                  long openTimestamp,
                                  long openingThreadId,
                                  UTF8String openingThreadName,
                                  long closeTimestamp,
                                  long closingThreadId,
                                  UTF8String closingThreadName,
                                  long readBytes,
                                  long writtenBytes,
                                  long readTime,
                                  long writeTime,
                                  long readOperations,
                                  long writeOperations,
                                  long minReadWriteLatency,
                                  long maxReadWriteLatency,
                                  long readWriteLatencySum,
                                  long readWriteLatencyCount,
                                  long minWriteReadLatency,
                                  long maxWriteReadLatency,
                                  long writeReadLatencySum,
                                  long writeReadLatencyCount,
                                  long minDefaultLatency,
                                  long maxDefaultLatency,
                                  long defaultLatencySum,
                                  long defaultLatencyCount) {
        // The twelve latency values are passed on in the order the NetworkLatencies constructor
        // declares. Reordering them here would silently mix up min, max, sum and count.
        this(fd, openTimestamp, openingThreadId, openingThreadName, closeTimestamp, closingThreadId, closingThreadName,
             readBytes, writtenBytes, readTime, writeTime, readOperations, writeOperations,
             new NetworkLatencies(minReadWriteLatency,
                                  maxReadWriteLatency,
                                  readWriteLatencySum,
                                  readWriteLatencyCount,
                                  minWriteReadLatency,
                                  maxWriteReadLatency,
                                  writeReadLatencySum,
                                  writeReadLatencyCount,
                                  minDefaultLatency,
                                  maxDefaultLatency,
                                  defaultLatencySum,
                                  defaultLatencyCount));
    }

    /**
     * @param fd The socket file descriptor
     * @param openTimestamp The timestamp, when the file was opened
     * @param openingThreadId The id of the thread, that opened the file
     * @param openingThreadName The name of the thread, that opened the file. May be null.
     * @param closeTimestamp The timestamp, when the file was closed
     * @param closingThreadId The id of the thread, that closed the file
     * @param closingThreadName The name of the thread, that closed the file. May be null.
     * @param readBytes The sum of bytes read
     * @param writtenBytes The sum of bytes written
     * @param readTime The sum of read times. If the value is negative 0 is used as <code>readTime</code>
     * and a {@link Trace#warn(String , Throwable)} is issued
     * @param writeTime The sum of write times. If the value is negative 0 is used as <code>writeTime</code> and
     * a {@link Trace#warn(String , Throwable)} is issued
     * @param readOperations The absolute number of reads
     * @param writeOperations The absolute number of writes
     * @param latencies the initial {@link NetworkLatencies}
     * @see #NetworkOperationsAndDetails(long, long, long, UTF8String, long, long, UTF8String, long, long, long, long, long, long, long, long, long, long, long, long, long, long, long, long, long, long)
     */
    public NetworkOperationsAndDetails(long fd,
                                  long openTimestamp,
                                  long openingThreadId,
                                  UTF8String openingThreadName,
                                  long closeTimestamp,
                                  long closingThreadId,
                                  UTF8String closingThreadName,
                                  long readBytes,
                                  long writtenBytes,
                                  long readTime,
                                  long writeTime,
                                  long readOperations,
                                  long writeOperations,
                                  NetworkLatencies latencies) {
        // The names may be null. latencies must not be null, because the latency getters, getSum,
        // toString and write all dereference it.
        this.fd = fd;
        this.openTimestamp = openTimestamp;
        this.openingThreadId = openingThreadId;
        this.openingThreadName = openingThreadName;
        this.closeTimestamp = closeTimestamp;
        this.closingThreadId = closingThreadId;
        this.closingThreadName = closingThreadName;
        this.readBytes = readBytes;
        this.writtenBytes = writtenBytes;
        // negative durations are replaced by 0 and reported
        if (readTime < 0) {
            this.readTime = 0;
            Trace.warn("Found negative read duration!", new IllegalArgumentException("readTime=" + readTime));
        }
        else {
            this.readTime = readTime;
        }
        if (writeTime < 0) {
            this.writeTime = 0;
            Trace.warn("Found negative write duration!", new IllegalArgumentException("writeTime=" + writeTime));
        }
        else {
            this.writeTime = writeTime;
        }
        this.readOperations = readOperations;
        this.writeOperations = writeOperations;
        this.latencies = latencies;
    }

    /**
     * Reads a new NetworkOperationsAndDetails from the passed resource reader.
     *
     * @param reader the resource reader to read from.
     * @throws IOException in case of I/O failure.
     */
    public NetworkOperationsAndDetails(ResourceReader reader) throws IOException {
        // The stream layout is: version, fd, openTimestamp, openingThreadId, flag plus optional
        // name, closeTimestamp, closingThreadId, flag plus optional name, six int64 counters, then
        // latencies. It must mirror write().
        reader.readVersion(VERSION, VERSION);

        this.fd = reader.readInt64();
        this.openTimestamp = reader.readInt64();
        this.openingThreadId = reader.readInt64();
        // The boolean flag tells whether a name follows. A null name round-trips as null, not as
        // MISSING.
        if (reader.readBoolean()) {
            this.openingThreadName = reader.readUTF();
        } else {
            this.openingThreadName = null;
        }
        this.closeTimestamp = reader.readInt64();
        this.closingThreadId = reader.readInt64();
        if (reader.readBoolean()) {
            this.closingThreadName = reader.readUTF();
        } else {
            this.closingThreadName = null;
        }
        this.readBytes = reader.readInt64();
        this.writtenBytes = reader.readInt64();
        // Durations read here are not clamped. Negative stored values are kept.
        this.readTime = reader.readInt64();
        this.writeTime = reader.readInt64();
        this.readOperations = reader.readInt64();
        this.writeOperations = reader.readInt64();

        // The latencies carry no version tuple of their own. This object's tuple covers them, so
        // the writer passes false as well.
        this.latencies = new NetworkLatencies(reader, false, VERSION);
    }

    /**
     * Returns the file descriptor
     *
     * @return the file descriptor
     */
    public long getFd() {
        return fd;
    }

    /**
     * Returns the id of the thread, that opened the file
     *
     * @return the id of the thread, that opened the file
     */
    public long getOpeningThreadId() {
        return openingThreadId;
    }

    /**
     * Returns the name of the thread, that opened the file
     *
     * @return the name of the thread, that opened the file. Returns an empty string if the name is unknown.
     */
    public UTF8String getOpeningThreadName() {
        // Callers never receive null. A missing name becomes MISSING.
        return openingThreadName == null ? MISSING : openingThreadName;
    }

    /**
     * Returns the timestamp, when the file was opened
     *
     * @return the timestamp, when the file was opened
     */
    public long getOpenTimestamp() {
        return openTimestamp;
    }

    /**
     * Returns the id of the thread, that closed the file
     *
     * @return the id of the thread, that closed the file
     */
    public long getClosingThreadId() {
        return closingThreadId;
    }

    /**
     * Returns the name of the thread, that closed the file
     *
     * @return the name of the thread, that closed the file. Returns an empty string if the name is unknown.
     */
    public UTF8String getClosingThreadName() {
        // Callers never receive null. A missing name becomes MISSING.
        return closingThreadName == null ? MISSING : closingThreadName;
    }

    /**
     * Returns the timestamp, when the file was closed
     * @return the timestamp, when the file was closed
     */
    public long getCloseTimestamp() {
        return closeTimestamp;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public long getWrittenBytes() {
        return writtenBytes;
    }

    public long getReadTime() {
        return readTime;
    }

    public long getWriteTime() {
        return writeTime;
    }

    public long getReadOperations() {
        return readOperations;
    }

    public long getWriteOperations() {
        return writeOperations;
    }

    /**
     * The minimal read-write latency
     *
     * @return The minimal read-write latency
     */
    public long getMinReadWriteLatency() {
        return this.latencies.getMinReadWriteLatency();
    }

    /**
     * The maximum read-write latency
     *
     * @return The maximum read-write latency
     */
    public long getMaxReadWriteLatency() {
        return this.latencies.getMaxReadWriteLatency();
    }

    /**
     * The sum of all read-write latencies
     *
     * @return The sum of all read-write latencies
     */
    public long getReadWriteLatencySum() {
        return this.latencies.getReadWriteLatencySum();
    }

    /**
     * The number of sum of all read-write latencies
     *
     * @return The number of determined read-write latencies
     */
    public long getReadWriteLatencyCount() {
        return this.latencies.getReadWriteLatencyCount();
    }

    /**
     * The minimal write-read latency
     *
     * @return The minimal write-read latency
     */
    public long getMinWriteReadLatency() {
        return this.latencies.getMinWriteReadLatency();
    }

    /**
     * The maximum write-read latency
     *
     * @return The maximum write-read latency
     */
    public long getMaxWriteReadLatency() {
        return this.latencies.getMaxWriteReadLatency();
    }

    /**
     * The sum of all write-read latencies
     *
     * @return The sum of all write-read latencies
     */
    public long getWriteReadLatencySum() {
        return this.latencies.getWriteReadLatencySum();
    }

    /**
     * The number of sum of all write-read latencies
     *
     * @return The number of determined write-read latencies
     */
    public long getWriteReadLatencyCount() {
        return this.latencies.getWriteReadLatencyCount();
    }

    /**
     * The minimum default latency
     *
     * @return The minimum default latency
     */
    public long getMinDefaultLatency() {
        return this.latencies.getMinDefaultLatency();
    }

    /**
     * The maximum default latency
     *
     * @return The maximum default latency
     */
    public long getMaxDefaultLatency() {
        return this.latencies.getMaxDefaultLatency();
    }

    /**
     * The sum of all default latencies
     *
     * @return The sum of all default latencies
     */
    public long getDefaultLatencySum() {
        return this.latencies.getDefaultLatencySum();
    }

    /**
     * The number of sum of all default latencies
     *
     * @return The number of determined default latencies
     */
    public long getDefaultLatencyCount() {
        return this.latencies.getDefaultLatencyCount();
    }

    /**
     * Gets a new NetworkOperationsAndDetails as sum of this and the other NetworkOperationsAndDetails. This method respects the following update routine:
     * <ul>
     * <li>the file descriptor is set to the newer one</li>
     * <li>the opening thread id is set to the newer one</li>
     * <li>the closing thread id is set to the newer one</li>
     * <li>the opening timestamp is set to the newer one</li>
     * <li>the closing timestamp is set to newer one</li>
     * <li>the opening thread name is set to the newer opening thread name</li>
     * <li>the closing thread name is set to the newer closing thread name</li>
     * </ul>
     *
     * @param toAdd the other {@link NetworkOperationsAndDetails}
     * @return the new {@link NetworkOperationsAndDetails} as sum of this and the other {@link NetworkOperationsAndDetails}.
     */
    public NetworkOperationsAndDetails getSum(NetworkOperationsAndDetails toAdd) {
        // follow the rule: set the fd to the newer one
        long newFd = this.fd;
        // "Newer" means the argument. Any nonzero fd, even a negative one, replaces this fd. For
        // example, this.fd 5 with toAdd.fd 0 stays 5, and with toAdd.fd 7 it becomes 7. So
        // a.getSum(b) and b.getSum(a) can differ in their details.
        if (toAdd.fd != 0L) {
            newFd = toAdd.fd;
        }
        // follow the rule: set the opening thread id to the newer one
        long newOpeningThreadId = this.openingThreadId;
        // Unlike fd, the ids and timestamps below are replaced only by positive values. Zero and
        // negative values count as unknown and keep the receiver's value.
        if (toAdd.openingThreadId > 0) {
            newOpeningThreadId = toAdd.openingThreadId;
        }
        // follow the rule: set the closing thread id to the newer one
        long newClosingThreadId = this.closingThreadId;
        if (toAdd.closingThreadId > 0) {
            newClosingThreadId = toAdd.closingThreadId;
        }
        // follow the rule: set the opening timestamp to the newer one
        long newOpenTimestamp = this.openTimestamp;
        if (toAdd.openTimestamp > 0) {
            newOpenTimestamp = toAdd.openTimestamp;
        }
        // follow the rule: set the closing timestamp to the newer one
        long newCloseTimestamp = this.closeTimestamp;
        if (toAdd.closeTimestamp > 0) {
            newCloseTimestamp = toAdd.closeTimestamp;
        }
        // follow the rule: set the opening thread name to the newer opening thread name
        UTF8String newOpeningThreadName = this.openingThreadName;
        // Only null counts as unknown. A non-null empty name from toAdd still replaces this name.
        if (toAdd.openingThreadName != null) {
            newOpeningThreadName = toAdd.openingThreadName;
        }
        // follow the rule: set the closing thread name to the newer closing thread name
        UTF8String newClosingThreadName = this.closingThreadName;
        if (toAdd.closingThreadName != null) {
            newClosingThreadName = toAdd.closingThreadName;
        }
        // The counters are summed through the constructor, so a duration that wraps negative is
        // clamped to 0. The latencies are combined by NetworkLatencies.getSum.
        return new NetworkOperationsAndDetails(newFd,
                                          newOpenTimestamp,
                                          newOpeningThreadId,
                                          newOpeningThreadName,
                                          newCloseTimestamp,
                                          newClosingThreadId,
                                          newClosingThreadName,
                                          this.readBytes + toAdd.readBytes,
                                          this.writtenBytes + toAdd.writtenBytes,
                                          this.readTime + toAdd.readTime,
                                          this.writeTime + toAdd.writeTime,
                                          this.readOperations + toAdd.readOperations,
                                          this.writeOperations + toAdd.writeOperations,
                                          this.latencies.getSum(toAdd.latencies));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("fd=");
        sb.append(this.fd);
        sb.append(", opened by ");
        // The raw fields are appended, so an unknown name prints as "null" here, not as empty.
        sb.append(this.openingThreadName);
        sb.append(" [");
        sb.append(this.openingThreadId);
        sb.append("] at ");
        sb.append(this.openTimestamp);
        sb.append(", closed by ");
        sb.append(this.closingThreadName);
        sb.append(" [");
        sb.append(this.closingThreadId);
        sb.append("] at ");
        sb.append(this.closeTimestamp);
        sb.append(", ");
        sb.append(this.readBytes);
        sb.append(" read bytes, ");
        sb.append(this.writtenBytes);
        sb.append(" written bytes, ");
        sb.append(this.readTime);
        sb.append(" read time, ");
        sb.append(this.writeTime);
        sb.append(" write time, ");
        sb.append(this.readOperations);
        sb.append(" read operations, ");
        sb.append(this.writeOperations);
        sb.append(" write operations, ");
        sb.append(this.latencies.toString());

        return sb.toString();
    }

    /**
     * The field order and the name flags must mirror the reading constructor exactly.
     */
    public void write(final ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt64(this.fd);
        writer.writeInt64(this.openTimestamp);
        writer.writeInt64(this.openingThreadId);
        // The flag is written before the name, because the reader reads the flag to decide whether
        // to read a string.
        writer.writeBoolean(this.openingThreadName != null);
        if (this.openingThreadName != null) {
            writer.writeUTF(this.openingThreadName);
        }
        writer.writeInt64(this.closeTimestamp);
        writer.writeInt64(this.closingThreadId);
        writer.writeBoolean(this.closingThreadName != null);
        if (this.closingThreadName != null) {
            writer.writeUTF(this.closingThreadName);
        }
        writer.writeInt64(this.readBytes);
        writer.writeInt64(this.writtenBytes);
        writer.writeInt64(this.readTime);
        writer.writeInt64(this.writeTime);
        writer.writeInt64(this.readOperations);
        writer.writeInt64(this.writeOperations);

        // No version tuple is written for the latencies. The reader also passes false.
        this.latencies.write(writer, false, VERSION);
    }

}
