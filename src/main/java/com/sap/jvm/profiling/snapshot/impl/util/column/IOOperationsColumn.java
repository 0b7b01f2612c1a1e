/*
 * Stores a list of IOOperations counters as eight parallel int arrays, one slot per row, and
 * serializes them row by row. Each long counter passes through one shared LongToIntConverter,
 * which hands back an int handle, and get and write turn handles back into longs with that same
 * converter. fromList and read both replace every array and build a new converter, so one of them
 * must run before get or write. The length of openCount serves as the row count.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.util.LongToIntConverter;

import java.io.IOException;
import java.util.List;

public class IOOperationsColumn implements Column<IOOperations> {
  private static final int VERSION = 0;

  /**
   * All eight fields start as one shared empty array; fills always assign fresh arrays, so the
   * shared instance is never written into.
   */
  private int[] openCount = new int[0];
  private int[] closeCount = openCount;
  private int[] readBytes = openCount;
  private int[] writtenBytes = openCount;
  private int[] readTime = openCount;
  private int[] writeTime = openCount;
  private int[] readOperations = openCount;
  private int[] writeOperations = openCount;

  private LongToIntConverter converter;

  @Override
  public void fromList(List<IOOperations> list)
  {
    openCount = new int[list.size()];
    closeCount = new int[list.size()];
    readBytes = new int[list.size()];
    writtenBytes = new int[list.size()];
    readTime = new int[list.size()];
    writeTime = new int[list.size()];
    readOperations = new int[list.size()];
    writeOperations = new int[list.size()];

    converter = new LongToIntConverter();

    // The loop is bounded by openCount.length, which was just set from list.size() like every
    // other array.
    for (int i = 0; i < openCount.length; ++i) {
      openCount[i] = converter.add(0, list.get(i).getOpenCount());
      closeCount[i] = converter.add(0, list.get(i).getCloseCount());
      readBytes[i] = converter.add(0, list.get(i).getReadBytes());
      writtenBytes[i] = converter.add(0, list.get(i).getWrittenBytes());
      readTime[i] = converter.add(0, list.get(i).getReadTime());
      writeTime[i] = converter.add(0, list.get(i).getWriteTime());
      readOperations[i] = converter.add(0, list.get(i).getReadOperations());
      writeOperations[i] = converter.add(0, list.get(i).getWriteOperations());
    }
  }

  @Override
  public IOOperations get(int index) {
    // Arguments follow the field order: open and close counts, read and written bytes, read and
    // write time, and read and write operation counts.
    return new IOOperations(converter.getValue(openCount[index]),
            converter.getValue(closeCount[index]),
            converter.getValue(readBytes[index]),
            converter.getValue(writtenBytes[index]),
            converter.getValue(readTime[index]),
            converter.getValue(writeTime[index]),
            converter.getValue(readOperations[index]),
            converter.getValue(writeOperations[index]));
  }

  @Override
  public void read(ResourceReader reader, ProgressReporter pr) throws IOException
  {
    reader.readVersion(VERSION);

    // The int32 row count sizes openCount first, and the other seven arrays copy its length.
    openCount = new int[reader.readInt32()];
    closeCount = new int[openCount.length];
    readBytes = new int[openCount.length];
    writtenBytes = new int[openCount.length];
    readTime = new int[openCount.length];
    writeTime = new int[openCount.length];
    readOperations = new int[openCount.length];
    writeOperations = new int[openCount.length];

    converter = new LongToIntConverter();

    for (int i = 0; i < openCount.length; ++i) {
      // One progress step per row, so the total equals getWork(size).
      pr.reportNextOrThrow();
      openCount[i] = converter.add(0, reader.readInt64());
      closeCount[i] = converter.add(0, reader.readInt64());
      readBytes[i] = converter.add(0, reader.readInt64());
      writtenBytes[i] = converter.add(0, reader.readInt64());
      readTime[i] = converter.add(0, reader.readInt64());
      writeTime[i] = converter.add(0, reader.readInt64());
      readOperations[i] = converter.add(0, reader.readInt64());
      writeOperations[i] = converter.add(0, reader.readInt64());
    }
  }

  @Override
  public int size()
  {
    return this.openCount.length;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter pr) throws IOException
  {
    writer.writeVersion(VERSION);
    // Layout: version, int32 row count, then per row eight int64 counters in field order; read
    // depends on this exact order.
    writer.writeInt32(openCount.length);

    for (int i = 0; i < openCount.length; ++i) {
      pr.reportNextOrThrow();
      writer.writeInt64(converter.getValue(openCount[i]));
      writer.writeInt64(converter.getValue(closeCount[i]));
      writer.writeInt64(converter.getValue(readBytes[i]));
      writer.writeInt64(converter.getValue(writtenBytes[i]));
      writer.writeInt64(converter.getValue(readTime[i]));
      writer.writeInt64(converter.getValue(writeTime[i]));
      writer.writeInt64(converter.getValue(readOperations[i]));
      writer.writeInt64(converter.getValue(writeOperations[i]));
    }
  }

  @Override
  public long getWork(int listSize)
  {
    return listSize;
  }
}
