/*
 * Holds a list of IOOperationsAndDetails records as thirteen parallel arrays, one slot per row,
 * and serializes them row by row. The descriptor, both thread ids and the six read/write counters
 * are turned into int handles by a single LongToIntConverter, while timestamps stay long and
 * thread names stay UTF8String references. fromList and read each rebuild every array and a new
 * converter. get and write decode the handles with that converter, so one of the two must run
 * first.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetails;
import com.sap.jvm.profiling.util.LongToIntConverter;

import java.io.IOException;
import java.util.List;

public class IOOperationsAndDetailsColumn implements Column<IOOperationsAndDetails>
{

  private static final int VERSION = 0;

  /**
   * Initially the int fields all alias one empty array and the timestamps share another; this is
   * harmless because every fill assigns new arrays of the row count before storing anything.
   */
  private int[] fds = new int[0];
  private long[] openTimestamps = new long[0];
  private long[] closeTimestamps = openTimestamps;
  private int[] openingThreadIds = fds;
  private UTF8String[] openingThreadNames = null;
  private int[] closingThreadIds = fds;
  private UTF8String[] closingThreadNames = null;
  private int[] readBytes = fds;
  private int[] writtenBytes = fds;
  private int[] readTime = fds;
  private int[] writeTime = fds;
  private int[] readOperations = fds;
  private int[] writeOperations = fds;

  /**
   * Shared by all converted fields. An int handle is meaningful only with the converter instance
   * that returned it, which is why the converter is replaced together with the arrays.
   */
  private LongToIntConverter converter;

  public IOOperationsAndDetailsColumn()
  {
    openingThreadNames = new UTF8String[0];
    closingThreadNames = openingThreadNames;
  }

  @Override
  public void fromList(List<IOOperationsAndDetails> list)
  {
    int size = list.size();
    fds = new int[size];
    openTimestamps = new long[size];
    closeTimestamps = new long[size];
    openingThreadIds = new int[size];
    closingThreadIds = new int[size];
    openingThreadNames = new UTF8String[size];
    closingThreadNames = new UTF8String[size];
    readBytes = new int[size];
    writtenBytes = new int[size];
    readTime = new int[size];
    writeTime = new int[size];
    readOperations = new int[size];
    writeOperations = new int[size];

    converter = new LongToIntConverter();

    for (int i = 0; i < size; ++i)
    {
      fds[i] = converter.add(0, list.get(i).getFd());
      openTimestamps[i] = list.get(i).getOpenTimestamp();
      closeTimestamps[i] = list.get(i).getCloseTimestamp();
      openingThreadIds[i] = converter.add(0, list.get(i).getOpeningThreadId());
      openingThreadNames[i] = list.get(i).getOpeningThreadName();
      closingThreadIds[i] = converter.add(0, list.get(i).getClosingThreadId());
      closingThreadNames[i] = list.get(i).getClosingThreadName();
      readBytes[i] = converter.add(0, list.get(i).getReadBytes());
      writtenBytes[i] = converter.add(0, list.get(i).getWrittenBytes());
      readTime[i] = converter.add(0, list.get(i).getReadTime());
      writeTime[i] = converter.add(0, list.get(i).getWriteTime());
      readOperations[i] = converter.add(0, list.get(i).getReadOperations());
      writeOperations[i] = converter.add(0, list.get(i).getWriteOperations());
    }
  }

  @Override
  public IOOperationsAndDetails get(int index) {

    // Constructor argument order: fd, open timestamp, opening id and name, close timestamp,
    // closing id and name, then read bytes, written bytes, read time, write time, and read and
    // write operation counts.
    return new IOOperationsAndDetails(converter.getValue(fds[index]), openTimestamps[index],
            converter.getValue(openingThreadIds[index]),
            openingThreadNames[index],
            closeTimestamps[index],
            converter.getValue(closingThreadIds[index]),
            closingThreadNames[index],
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

    // The row count comes first in the stream and fixes the length of every array before any row
    // is read; a count of 0 leaves all arrays empty and the loop does nothing.
    int size = reader.readInt32();
    fds = new int[size];
    openTimestamps = new long[size];
    closeTimestamps = new long[size];
    openingThreadIds = new int[size];
    closingThreadIds = new int[size];
    openingThreadNames = new UTF8String[size];
    closingThreadNames = new UTF8String[size];
    readBytes = new int[size];
    writtenBytes = new int[size];
    readTime = new int[size];
    writeTime = new int[size];
    readOperations = new int[size];
    writeOperations = new int[size];

    converter = new LongToIntConverter();

    for (int i = 0; i < size; ++i)
    {
      // Progress is reported once per row, which matches getWork returning the row count.
      pr.reportNextOrThrow();
      fds[i] = converter.add(0, reader.readInt64());
      openTimestamps[i] = reader.readInt64();
      closeTimestamps[i] = reader.readInt64();
      openingThreadIds[i] = converter.add(0, reader.readInt64());
      openingThreadNames[i] = reader.readInternedUTF();
      closingThreadIds[i] = converter.add(0, reader.readInt64());
      closingThreadNames[i] = reader.readInternedUTF();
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
    // The length of fds equals that of every other array after a fill.
    return this.fds.length;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter pr) throws IOException
  {
    // Per row the stream holds fd, both timestamps, opening id and name, closing id and name, and
    // the six counters, all numbers as int64 after decoding; read must consume exactly this order.
    writer.writeVersion(VERSION);

    int size = fds.length;
    writer.writeInt32(size);

    for (int i = 0; i < size; ++i)
    {
      pr.reportNextOrThrow();
      writer.writeInt64(converter.getValue(fds[i]));
      writer.writeInt64(openTimestamps[i]);
      writer.writeInt64(closeTimestamps[i]);
      writer.writeInt64(converter.getValue(openingThreadIds[i]));
      writer.writeUTF(openingThreadNames[i]);
      writer.writeInt64(converter.getValue(closingThreadIds[i]));
      writer.writeUTF(closingThreadNames[i]);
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
