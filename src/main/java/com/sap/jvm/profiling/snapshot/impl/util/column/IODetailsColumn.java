/*
 * Keeps a list of IODetails as parallel per-field arrays, one slot per row, and serializes them
 * row by row. Descriptor and thread ids go through a LongToIntConverter and are stored as int
 * handles, while timestamps stay as longs and thread names as UTF8String references. fromList and
 * read both replace every array and create a fresh converter, so get and write only work after one
 * of them has run. The handles in the arrays are meaningful only with the converter that produced
 * them. size reports the length of fds, which every array shares after a fill.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IODetails;
import com.sap.jvm.profiling.util.LongToIntConverter;

import java.io.IOException;
import java.util.List;

public class IODetailsColumn implements Column<IODetails>
{

  private static final int VERSION = 0;

  /**
   * Before any fill, all int fields share one empty array and both timestamp fields share another;
   * no element is ever written into them, because fills assign new arrays.
   */
  private int[] fds = new int[0];
  private long[] openTimestamps = new long[0];
  private long[] closeTimestamps = openTimestamps;
  private int[] openingThreadIds = fds;
  private UTF8String[] openingThreadNames = null;
  private int[] closingThreadIds = fds;
  private UTF8String[] closingThreadNames = null;

  private LongToIntConverter converter;

  public IODetailsColumn()
  {
    openingThreadNames = new UTF8String[0];
    closingThreadNames = openingThreadNames;
  }

  @Override
  public void fromList(List<IODetails> list)
  {
    int size = list.size();
    fds = new int[size];
    openTimestamps = new long[size];
    closeTimestamps = new long[size];
    openingThreadIds = new int[size];
    closingThreadIds = new int[size];
    openingThreadNames = new UTF8String[size];
    closingThreadNames = new UTF8String[size];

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

    }
  }

  @Override
  public IODetails get(int index) {

    // IODetails receives its fields in the order fd, open timestamp, opening id and name, close
    // timestamp, closing id and name, which differs from the stream order used by read and write.
    return new IODetails(converter.getValue(fds[index]), openTimestamps[index],
            converter.getValue(openingThreadIds[index]),
            openingThreadNames[index],
            closeTimestamps[index],
            converter.getValue(closingThreadIds[index]),
            closingThreadNames[index]);
  }

  @Override
  public void read(ResourceReader reader, ProgressReporter pr) throws IOException
  {
    reader.readVersion(VERSION);

    int size = reader.readInt32();
    fds = new int[size];
    openTimestamps = new long[size];
    closeTimestamps = new long[size];
    openingThreadIds = new int[size];
    closingThreadIds = new int[size];
    openingThreadNames = new UTF8String[size];
    closingThreadNames = new UTF8String[size];

    converter = new LongToIntConverter();

    for (int i = 0; i < size; ++i)
    {
      // One progress step per row, matching getWork, which returns the row count.
      pr.reportNextOrThrow();
      fds[i] = converter.add(0, reader.readInt64());
      openTimestamps[i] = reader.readInt64();
      closeTimestamps[i] = reader.readInt64();
      openingThreadIds[i] = converter.add(0, reader.readInt64());
      openingThreadNames[i] = reader.readInternedUTF();
      closingThreadIds[i] = converter.add(0, reader.readInt64());
      closingThreadNames[i] = reader.readInternedUTF();
    }

  }

  @Override
  public int size()
  {
    return this.fds.length;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter pr) throws IOException
  {
    // Layout: version, row count as int32, then per row fd, open and close timestamps, opening id
    // and name, and closing id and name, with ids restored to longs; read consumes exactly this
    // order.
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
    }

  }

  @Override
  public long getWork(int listSize)
  {
    return listSize;
  }
}
