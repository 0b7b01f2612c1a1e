/*
 * Stores duration and count pairs in two parallel arrays, keeping durations as longs and packing
 * counts into ints through a LongToIntConverter. fromList and read each build a fresh converter
 * and encode every count with it, and get and write decode the stored ints through that same
 * converter instance. The stream holds the version, an int32 row count, then per row a 64-bit
 * duration followed by a 64-bit count.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.util.LongToIntConverter;

import java.io.IOException;
import java.util.List;

public class TimeAndCountColumn implements Column<TimeAndCount> {
  /** Version number set for externalization. */
  private static final int VERSION = 0;

  private long[] durations = new long[0];
  private int[] counts = new int[0];
  /**
   * Replaced together with the arrays in fromList and read, so decoding always uses the instance
   * that encoded the current counts.
   */
  private LongToIntConverter converter;

  @Override
  public void fromList(List<TimeAndCount> list) {
    this.durations = new long[list.size()];
    this.counts = new int[list.size()];
    converter = new LongToIntConverter();
    for (int i = 0; i < durations.length; i++) {
      durations[i] = list.get(i).getDuration();
      counts[i] = converter.add(0, list.get(i).getCount());
    }
  }

  @Override
  public TimeAndCount get(int index) {
    return new TimeAndCount(durations[index], converter.getValue(counts[index]));
  }

  @Override
  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException {
    reader.readVersion(VERSION);
    durations = new long[reader.readInt32()];
    counts = new int[durations.length];
    converter = new LongToIntConverter();
    for (int i = 0; i < durations.length; i++) {
      reporter.reportNextOrThrow();
      durations[i] = reader.readInt64();
      counts[i] = converter.add(0, reader.readInt64());
    }
  }

  @Override
  public int size() {
    return durations.length;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(durations.length);
    for (int i = 0; i < durations.length; i++) {
      reporter.reportNextOrThrow();
      writer.writeInt64(durations[i]);
      // Counts are written as full 64-bit values, not in their encoded int form.
      writer.writeInt64(converter.getValue(counts[i]));
    }
  }

  @Override
  public long getWork(int size) {
    return size;
  }

}
