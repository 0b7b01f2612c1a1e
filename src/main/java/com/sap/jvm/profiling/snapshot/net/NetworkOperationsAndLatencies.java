package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * Network operations together with their latencies.
 */
public final class NetworkOperationsAndLatencies implements Value<NetworkOperationsAndLatencies> {

    /**
     * Both parts are empty, so getSum with EMPTY keeps every value.
     */
    public static final NetworkOperationsAndLatencies EMPTY =
        new NetworkOperationsAndLatencies(NetworkOperations.EMPTY, NetworkLatencies.EMPTY);

    private static final int VERSION = 0;

    private final NetworkOperations operations;
    private final NetworkLatencies latencies;

    /**
     * @param openCount the number of socket open events
     * @param closeCount the number of socket close events
     * @param readBytes the sum of all read bytes
     * @param writtenBytes the sum of all written bytes
     * @param readTime the sum of all times spent to read data
     * @param writeTime the sum of all times spent to write data
     * @param readOperations the sum of all read operations
     * @param writeOperations the sum of all write operations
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
     * @see #NetworkOperationsAndLatencies(NetworkOperations, NetworkLatencies)
     */
    public NetworkOperationsAndLatencies(long openCount,
                                    long closeCount,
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
        // The negative readTime or writeTime clamping of NetworkOperations applies here too. The
        // latency values are passed on in NetworkLatencies' declared order.
        this(new NetworkOperations(openCount, closeCount, readBytes, writtenBytes, readTime, writeTime, readOperations, writeOperations),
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
     * @param operations the initial {@link NetworkOperations}
     * @param latencies the initial {@link NetworkLatencies}
     * @see #NetworkOperationsAndLatencies(long, long, long, long, long, long, long, long, long, long, long, long, long, long, long, long, long, long, long, long)
     */
    public NetworkOperationsAndLatencies(NetworkOperations operations, NetworkLatencies latencies) {
        // Neither part may be null. Every getter, getSum, toString and write dereference both.
        this.operations = operations;
        this.latencies = latencies;
    }

    /**
     * Reads a new {@link NetworkOperationsAndLatencies} from the passed resource reader.
     *
     * @param reader the resource reader to read from.
     * @throws IOException in case of I/O failure.
     */
    public NetworkOperationsAndLatencies(ResourceReader reader) throws IOException {
        // The operations carry the only version tuple. The latencies follow right after without
        // one. write() must keep the same order and flags.
        operations = new NetworkOperations(reader, true, VERSION);
        latencies = new NetworkLatencies(reader, false, VERSION);
    }

    /**
     * The total number of open operations
     *
     * @return the total number of open operations
     */
    public long getOpenCount() {
        return this.operations.getOpenCount();
    }

    /**
     * The total number of close operations
     *
     * @return the total number of close operations
     */
    public long getCloseCount() {
        return this.operations.getCloseCount();
    }

    /**
     * The total number of bytes read
     *
     * @return the total number of bytes read
     */
    public long getReadBytes() {
        return this.operations.getReadBytes();
    }

    /**
     * The total number of bytes written
     *
     * @return the total number of bytes written
     */
    public long getWrittenBytes() {
        return this.operations.getWrittenBytes();
    }

    /**
     * The sum of al read times
     *
     * @return the sum of al read times
     */
    public long getReadTime() {
        return this.operations.getReadTime();
    }

    /**
     * The sum of al write times
     *
     * @return the sum of al write times
     */
    public long getWriteTime() {
        return this.operations.getWriteTime();
    }

    /**
     * The sum of read operations
     *
     * @return the sum of read operations
     */
    public long getReadOperations() {
        return this.operations.getReadOperations();
    }

    /**
     * The sum of write operations
     *
     * @return the sum of write operations
     */
    public long getWriteOperations() {
        return this.operations.getWriteOperations();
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
     * Gets a new {@link NetworkOperationsAndLatencies} as sum of this and the other {@link NetworkOperationsAndLatencies}.
     *
     * @param toAdd the other {@link NetworkOperationsAndLatencies}
     * @return the new {@link NetworkOperationsAndLatencies} as sum of this and the other {@link NetworkOperationsAndLatencies}.
     */
    public NetworkOperationsAndLatencies getSum(NetworkOperationsAndLatencies toAdd) {
        // Each part is summed by its own getSum. The operations sum runs the writeTime overflow
        // assertions of NetworkOperations.
        return new NetworkOperationsAndLatencies(this.operations.getSum(toAdd.operations), this.latencies.getSum(toAdd.latencies));
    }

    @Override
    public String toString() {
        // The text is the operations text, a comma, then the latencies text.
        StringBuilder sb = new StringBuilder();
        sb.append(this.operations.toString());
        sb.append(", ");
        sb.append(this.latencies.toString());
        return sb.toString();
    }

    /**
     * Writing the latencies first, or flipping either version flag, would make the reading
     * constructor misread the stream.
     */
    public void write(ResourceWriter writer) throws IOException {
        this.operations.write(writer, true, VERSION);
        this.latencies.write(writer, false, VERSION);
    }

}
