/*
 * Stores GC event IDs in a row-indexed array, filled by fromList or read. They are serialized as
 * VERSION, an int32 count, then each GcEventId written by itself. read allocates the array from
 * the stored count and rebuilds every ID from the reader in write order. The reporter advances
 * once per element.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;

import java.io.IOException;
import java.util.List;

/**
 * A column of GC event IDs.
 */
public class GcEventIdColumn implements SerializableColumn<GcEventId>
{
  /**
   * The current version.
   */
  private static final int VERSION = 0;

  /**
   * Stays null until fromList or read assigns it, so size, get and write require one of those to
   * be called first.
   */
  private GcEventId[] ids;

  public GcEventIdColumn()
  {
  }

  public void fromList(List<GcEventId> list)
  {
    ids = list.toArray(new GcEventId[list.size()]);
  }
  
  public GcEventId get(int index)
  {
    return ids[index];
  }

  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException
  {
    reader.readVersion(VERSION);

    ids = new GcEventId[reader.readInt32()];
    for (int i = 0; i < ids.length; ++i)
    {
      reporter.reportNextOrThrow();
      ids[i] = new GcEventId(reader);
    }
  }

  public int size()
  {
    return ids.length;
  }

  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException
  {
    writer.writeVersion(VERSION);

    writer.writeInt32(ids.length);
    for (GcEventId id : ids)
    {
      reporter.reportNextOrThrow();
      id.write(writer);
    }
  }

  public long getWork(int size)
  {
    // One unit per row, in step with the per-element reporter calls.
    return size;
  }
}
