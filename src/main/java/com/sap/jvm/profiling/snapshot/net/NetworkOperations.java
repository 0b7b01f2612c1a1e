package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Immutable set of socket counters and durations. getSum never changes either operand; it always
 * returns a new instance.
 */
public final class NetworkOperations implements Value<NetworkOperations> {

    /**
     * All counters are zero, so adding EMPTY with getSum gives back the same values.
     */
    public static final NetworkOperations EMPTY = new NetworkOperations(0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * Both the reading and the writing side use this value for the version tuple.
     */
    private static final int VERSION = 0;

    private final long openCount;
    private final long closeCount;
    private final long readBytes;
    private final long writtenBytes;
    private final long readTime;
    private final long writeTime;
    private final long readOperations;
    private final long writeOperations;

    /**
    * Creates a new NetworkOperations populated with the given input parameters.
    *
    * @param openCount the number of open invocations for a socket
    * @param closeCount the number of close invocations for a socket
    * @param readBytes the number of bytes read from a socket
    * @param writtenBytes the number of bytes written to a socket
    * @param readTime the duration of all read invocations for a socket
    * @param writeTime the duration of all write invocations for a socket
    * @param readOperations the number of read operations for a socket
    * @param writeOperations the number of write operations for a socket
    */
    public NetworkOperations(long openCount, long closeCount, long readBytes, long writtenBytes, long readTime, long writeTime, long readOperations, long writeOperations) {
        this.openCount = openCount;
        this.closeCount = closeCount;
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
    }

    /**
    * Reads a new NetworkOperations from the passed resource reader.
    *
    * @param reader the resource reader to read from.
    * @throws IOException in case of I/O failure.
    */
    public NetworkOperations(ResourceReader reader) throws IOException {
        // A standalone read expects a version tuple first. Containers that write their own tuple
        // call the package-private constructor with readVersion set to false.
        this(reader, true, VERSION);
    }

    /**
     * Reads a new {@link NetworkOperations} from the passed resource reader.
     *
     * @param reader      the resource reader to read from.
     * @param readVersion Defines whether the version tuple is read from the {@link ResourceReader}.
     *                    If the version tuple is part of a complex datatype, it should not be read
     *                    if reading the complex datatype itself.
     * @param version     The version of this data type.
     * @throws IOException in case of I/O failure.
     */
    NetworkOperations(final ResourceReader reader, boolean readVersion, final int version) throws IOException {
        if (readVersion) {
            reader.readVersion(version, version);
        }

        // The order must match write(). Every field is an int64, so swapping two reads would not
        // fail. It would only exchange the values without notice.
        this.openCount = reader.readInt64();
        this.closeCount = reader.readInt64();
        this.readBytes = reader.readInt64();
        this.writtenBytes = reader.readInt64();
        // This path does not clamp durations. A negative value in the stream comes back unchanged.
        this.readTime = reader.readInt64();
        this.writeTime = reader.readInt64();
        this.readOperations = reader.readInt64();
        this.writeOperations = reader.readInt64();
    }

    public long getOpenCount() {
        return openCount;
    }

    public long getCloseCount() {
        return closeCount;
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
    * Creates a new NetworkOperations as sum of this and the other NetworkOperations.
    *
    * @param toAdd the other NetworkOperations
    * @return the new NetworkOperations as sum of this and the other NetworkOperations.
    */
    public NetworkOperations getSum(NetworkOperations toAdd) {
        // These checks run only with assertions enabled. The third one catches a long overflow of
        // the sum. For example, Long.MAX_VALUE plus 1 wraps to Long.MIN_VALUE. Without assertions,
        // the constructor turns such a wrapped duration into 0 and warns.
        assert writeTime >= 0;
        assert toAdd.writeTime >= 0;
        assert writeTime + toAdd.writeTime >= 0;
        // The sum goes through the public constructor, so a negative readTime or writeTime sum is
        // stored as 0.
        return new NetworkOperations(
                openCount + toAdd.openCount,
                closeCount + toAdd.closeCount,
                readBytes + toAdd.readBytes,
                writtenBytes + toAdd.writtenBytes,
                readTime + toAdd.readTime,
                writeTime + toAdd.writeTime,
                readOperations + toAdd.readOperations,
                writeOperations + toAdd.writeOperations);
    }

    /**
    * Creates a new {@link NetworkOperations} as sum of this and the other operations with the given attributes.
    *
    * @param openCountToAdd the number of open invocations for a socket
    * @param closeCountToAdd the number of close invocations for a socket
    * @param readBytesToAdd the number of bytes read from a socket
    * @param writtenBytesToAdd the number of bytes written to a socket
    * @param readTimeToAdd the duration of all read invocations for a socket
    * @param writeTimeToAdd the duration of all write invocations for a socket
    * @param readOperationsToAdd the number of read operations for a socket
    * @param writeOperationsToAdd the number of write operations for a socket
    * @return the new {@link NetworkOperations} as sum of this and the other {@link NetworkOperations}.
    */
    public NetworkOperations getSum(long openCountToAdd,
                                    long closeCountToAdd,
                                    long readBytesToAdd,
                                    long writtenBytesToAdd,
                                    long readTimeToAdd,
                                    long writeTimeToAdd,
                                    long readOperationsToAdd,
                                    long writeOperationsToAdd) {
        // The deltas may be negative. If a resulting duration is below 0, the constructor clamps
        // it to 0 and warns. Counters are not clamped.
        NetworkOperations toReturn = new NetworkOperations(
                openCount + openCountToAdd,
                closeCount + closeCountToAdd,
                readBytes + readBytesToAdd,
                writtenBytes + writtenBytesToAdd,
                readTime + readTimeToAdd,
                writeTime + writeTimeToAdd,
                readOperations + readOperationsToAdd,
                writeOperations + writeOperationsToAdd);
        return toReturn;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(openCount);
        sb.append(" open events, ");
        sb.append(closeCount);
        sb.append(" close events, ");
        sb.append(readBytes);
        sb.append(" read bytes, ");
        sb.append(writtenBytes);
        sb.append(" written bytes, ");
        sb.append(readTime);
        sb.append(" read time, ");
        sb.append(writeTime);
        sb.append(" write time, ");
        sb.append(readOperations);
        sb.append(" read operations, ");
        sb.append(writeOperations);
        sb.append(" write operations");

        return sb.toString();
    }

    /**
     * This writes the version tuple first, matching NetworkOperations(ResourceReader).
     */
    public void write(final ResourceWriter writer) throws IOException {
        write(writer, true, VERSION);
    }

    /**
     * Writes this {@link NetworkOperations} to the passed resource writer.
     *
     * @param writer       The resource writer to write to.
     * @param writeVersion Defines whether the version tuple is written to the {@link ResourceWriter}.
     *                    If the version tuple is part of a complex datatype, it should not be written
     *                    if writing the complex datatype itself.
     * @param version      The version of this data type.
     * @throws IOException in case of I/O failure.
     */
    void write(final ResourceWriter writer, boolean writeVersion, final int version) throws IOException {
        // The reader must use the same writeVersion flag as the writer. Otherwise every following
        // int64 is read one slot off.
        if (writeVersion) {
            writer.writeVersion(version);
        }
        // The field order must stay identical to the reading constructor.
        writer.writeInt64(this.openCount);
        writer.writeInt64(this.closeCount);
        writer.writeInt64(this.readBytes);
        writer.writeInt64(this.writtenBytes);
        writer.writeInt64(this.readTime);
        writer.writeInt64(this.writeTime);
        writer.writeInt64(this.readOperations);
        writer.writeInt64(this.writeOperations);
    }

}
