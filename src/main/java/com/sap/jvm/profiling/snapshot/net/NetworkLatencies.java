/*
 * Holds aggregated network latency statistics for three categories: read-to-write, write-to-read
 * and a default one. Each category keeps a minimum, a maximum, a sum and a count. Instances are
 * immutable, and getSum returns a new object that combines minima and maxima with Math.min and
 * Math.max and adds sums and counts, so separately gathered values can be folded together starting
 * from EMPTY. The ResourceReader and ResourceWriter paths move the twelve fields as 64-bit
 * integers in one fixed order, optionally preceded by a version header. The min and max getters
 * report 0 in place of the sentinel values that mean no sample.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public final class NetworkLatencies implements Value<NetworkLatencies> {

  /**
   * Minima start at Long.MAX_VALUE and maxima at Long.MIN_VALUE, so the first getSum adopts the
   * other operand's values, while sums and counts start at 0. The true flag makes the default
   * category copy the read-to-write values, which here are the same sentinels.
   */
  public static final NetworkLatencies EMPTY = new NetworkLatencies(Long.MAX_VALUE, Long.MIN_VALUE, 0, 0, Long.MAX_VALUE, Long.MIN_VALUE, 0, 0,
      true);
  /**
   * Format version written by write(ResourceWriter) and passed to readVersion by the one-argument
   * reading constructor.
   */
  private static final int VERSION = 0;

  private final long minReadWriteLatency;
  private final long maxReadWriteLatency;
  private final long readWriteLatencySum;
  private final long readWriteLatencyCount;
  private final long minWriteReadLatency;
  private final long maxWriteReadLatency;
  private final long writeReadLatencySum;
  private final long writeReadLatencyCount;
  private final long minDefaultLatency;
  private final long maxDefaultLatency;
  private final long defaultLatencySum;
  private final long defaultLatencyCount;

  /**
   * Derives the default category from one direction: with isServer true it copies the
   * read-to-write min, max, sum and count, and otherwise the write-to-read ones. For example,
   * isServer true with minReadWriteLatency 5 gives minDefaultLatency 5.
   */
  public NetworkLatencies(final long minReadWriteLatency, final long maxReadWriteLatency, final long readWriteLatencySum,
      final long readWriteLatencyCount, final long minWriteReadLatency, final long maxWriteReadLatency, final long writeReadLatencySum,
      final long writeReadLatencyCount, final boolean isServer) {
    this(minReadWriteLatency, maxReadWriteLatency, readWriteLatencySum, readWriteLatencyCount, minWriteReadLatency, maxWriteReadLatency,
        writeReadLatencySum, writeReadLatencyCount, isServer ? minReadWriteLatency : minWriteReadLatency, isServer ? maxReadWriteLatency
            : maxWriteReadLatency, isServer ? readWriteLatencySum : writeReadLatencySum, isServer ? readWriteLatencyCount : writeReadLatencyCount);
  }

  public NetworkLatencies(final long minReadWriteLatency, final long maxReadWriteLatency, final long readWriteLatencySum,
      final long readWriteLatencyCount, final long minWriteReadLatency, final long maxWriteReadLatency, final long writeReadLatencySum,
      final long writeReadLatencyCount, final long minDefaultLatency, final long maxDefaultLatency, final long defaultLatencySum,
      final long defaultLatencyCount) {
    this.minReadWriteLatency = minReadWriteLatency;
    this.maxReadWriteLatency = maxReadWriteLatency;
    this.readWriteLatencySum = readWriteLatencySum;
    this.readWriteLatencyCount = readWriteLatencyCount;
    this.minWriteReadLatency = minWriteReadLatency;
    this.maxWriteReadLatency = maxWriteReadLatency;
    this.writeReadLatencySum = writeReadLatencySum;
    this.writeReadLatencyCount = writeReadLatencyCount;
    this.minDefaultLatency = minDefaultLatency;
    this.maxDefaultLatency = maxDefaultLatency;
    this.defaultLatencySum = defaultLatencySum;
    this.defaultLatencyCount = defaultLatencyCount;
  }

  /**
   * Expects a version header in front of the twelve fields.
   */
  public NetworkLatencies(final ResourceReader reader) throws IOException {
    this(reader, true, VERSION);
  }

  /**
   * With readVersion false no header is read, so the fields can follow other data in the stream
   * directly.
   */
  NetworkLatencies(final ResourceReader reader, final boolean readVersion, final int version) throws IOException {
    if (readVersion) {
      reader.readVersion(version, version);
    }
    // The values are read in exactly the order write emits them, so reordering either side makes
    // existing data decode into the wrong fields.
    this.minReadWriteLatency = reader.readInt64();
    this.maxReadWriteLatency = reader.readInt64();
    this.readWriteLatencySum = reader.readInt64();
    this.readWriteLatencyCount = reader.readInt64();
    this.minWriteReadLatency = reader.readInt64();
    this.maxWriteReadLatency = reader.readInt64();
    this.writeReadLatencySum = reader.readInt64();
    this.writeReadLatencyCount = reader.readInt64();
    this.minDefaultLatency = reader.readInt64();
    this.maxDefaultLatency = reader.readInt64();
    this.defaultLatencySum = reader.readInt64();
    this.defaultLatencyCount = reader.readInt64();
  }

  public long getMinReadWriteLatency() {
    // Long.MAX_VALUE is the unset minimum carried over from EMPTY and is reported as 0. The other
    // min getters do the same, and the max getters map Long.MIN_VALUE to 0.
    return this.minReadWriteLatency == Long.MAX_VALUE ? 0 : this.minReadWriteLatency;
  }

  public long getMaxReadWriteLatency() {
    return this.maxReadWriteLatency == Long.MIN_VALUE ? 0 : this.maxReadWriteLatency;
  }

  public long getReadWriteLatencySum() {
    // Sums and counts are returned as stored, since their empty value is already 0.
    return this.readWriteLatencySum;
  }

  public long getReadWriteLatencyCount() {
    return this.readWriteLatencyCount;
  }

  public long getMinWriteReadLatency() {
    return this.minWriteReadLatency == Long.MAX_VALUE ? 0 : this.minWriteReadLatency;
  }

  public long getMaxWriteReadLatency() {
    return this.maxWriteReadLatency == Long.MIN_VALUE ? 0 : this.maxWriteReadLatency;
  }

  public long getWriteReadLatencySum() {
    return this.writeReadLatencySum;
  }

  public long getWriteReadLatencyCount() {
    return this.writeReadLatencyCount;
  }

  public long getMinDefaultLatency() {
    return this.minDefaultLatency == Long.MAX_VALUE ? 0 : this.minDefaultLatency;
  }

  public long getMaxDefaultLatency() {
    return this.maxDefaultLatency == Long.MIN_VALUE ? 0 : this.maxDefaultLatency;
  }

  public long getDefaultLatencySum() {
    return this.defaultLatencySum;
  }

  public long getDefaultLatencyCount() {
    return this.defaultLatencyCount;
  }

  /**
   * Combines two aggregates field by field. For example, read-to-write min 3, max 9, sum 12, count
   * 2 combined with 5, 7, 5, 1 gives 3, 9, 17, 3. Combining with EMPTY leaves every value
   * unchanged, because the sentinels lose every min and max comparison.
   */
  public NetworkLatencies getSum(final NetworkLatencies toAdd) {
    return new NetworkLatencies(Math.min(this.minReadWriteLatency, toAdd.minReadWriteLatency), Math.max(this.maxReadWriteLatency,
        toAdd.maxReadWriteLatency), this.readWriteLatencySum + toAdd.readWriteLatencySum, this.readWriteLatencyCount + toAdd.readWriteLatencyCount,
        Math.min(this.minWriteReadLatency, toAdd.minWriteReadLatency), Math.max(this.maxWriteReadLatency, toAdd.maxWriteReadLatency),
        this.writeReadLatencySum + toAdd.writeReadLatencySum, this.writeReadLatencyCount + toAdd.writeReadLatencyCount, Math.min(this.minDefaultLatency,
            toAdd.minDefaultLatency), Math.max(this.maxDefaultLatency, toAdd.maxDefaultLatency), this.defaultLatencySum + toAdd.defaultLatencySum,
        this.defaultLatencyCount + toAdd.defaultLatencyCount);
  }

  /**
   * Does the same combination as the other getSum, but takes the second operand as twelve separate
   * values in the order of the twelve-argument constructor.
   */
  public NetworkLatencies getSum(final long minReadWriteLatencyToAdd, final long maxReadWriteLatencyToAdd, final long readWriteLatencySumToAdd,
      final long readWriteLatencyCountToAdd, final long minWriteReadLatencyToAdd, final long maxWriteReadLatencyToAdd, final long writeReadLatencySumToAdd,
      final long writeReadLatencyCountToAdd, final long minDefaultLatencyToAdd, final long maxDefaultLatencyToAdd, final long defaultLatencySumToAdd,
      final long defaultLatencyCountToAdd) {
    return new NetworkLatencies(Math.min(this.minReadWriteLatency, minReadWriteLatencyToAdd), Math.max(this.maxReadWriteLatency, maxReadWriteLatencyToAdd),
        this.readWriteLatencySum + readWriteLatencySumToAdd, this.readWriteLatencyCount + readWriteLatencyCountToAdd, Math.min(this.minWriteReadLatency,
            minWriteReadLatencyToAdd), Math.max(this.maxWriteReadLatency, maxWriteReadLatencyToAdd), this.writeReadLatencySum + writeReadLatencySumToAdd,
        this.writeReadLatencyCount + writeReadLatencyCountToAdd, Math.min(this.minDefaultLatency, minDefaultLatencyToAdd), Math.max(this.maxDefaultLatency,
            maxDefaultLatencyToAdd), this.defaultLatencySum + defaultLatencySumToAdd, this.defaultLatencyCount + defaultLatencyCountToAdd);
  }

  @Override
  public String toString() {
    // Prints the raw fields in default, read-to-write, then write-to-read order, so unset minima
    // and maxima appear as Long.MAX_VALUE and Long.MIN_VALUE rather than 0.
    return this.minDefaultLatency + " min default latency, " + this.maxDefaultLatency + " max default latency, " + this.defaultLatencySum
        + " default latency sum, " + this.defaultLatencyCount + " default transitions, " + this.minReadWriteLatency + " min r/w latency, "
        + this.maxReadWriteLatency + " max r/w latency, " + this.readWriteLatencySum + " r/w latency sum, " + this.readWriteLatencyCount + " r/w transitions, "
        + this.minWriteReadLatency + " min w/r latency, " + this.maxWriteReadLatency + " max w/r latency, " + this.writeReadLatencySum + " w/r latency sum, "
        + this.writeReadLatencyCount + " w/r transitions";
  }

  /**
   * Writes a version header before the fields, matching the one-argument reading constructor.
   */
  public void write(final ResourceWriter writer) throws IOException {
    this.write(writer, true, VERSION);
  }

  /**
   * With writeVersion false only the twelve fields are emitted, for readers that use the
   * package-private constructor with readVersion false.
   */
  void write(final ResourceWriter writer, final boolean writeVersion, final int version) throws IOException {
    if (writeVersion) {
      writer.writeVersion(version);
    }
    writer.writeInt64(this.minReadWriteLatency);
    writer.writeInt64(this.maxReadWriteLatency);
    writer.writeInt64(this.readWriteLatencySum);
    writer.writeInt64(this.readWriteLatencyCount);
    writer.writeInt64(this.minWriteReadLatency);
    writer.writeInt64(this.maxWriteReadLatency);
    writer.writeInt64(this.writeReadLatencySum);
    writer.writeInt64(this.writeReadLatencyCount);
    writer.writeInt64(this.minDefaultLatency);
    writer.writeInt64(this.maxDefaultLatency);
    writer.writeInt64(this.defaultLatencySum);
    writer.writeInt64(this.defaultLatencyCount);
  }

}
