/*
 * Holds filter entities in an array indexed by row, filled from a list or read from a stream. The
 * stream layout is VERSION, an int32 element count, then each entity as written by
 * FilterEntity.write. read allocates the array from that count and reconstructs each entity with
 * the reader constructor, in the same order. The reporter is stepped once per element on both
 * paths, matching getWork's one unit per row.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;

import java.io.IOException;
import java.util.List;

/**
 * A column of {@link FilterEntity}s.
 */
public class FilterEntityColumn implements SerializableColumn<FilterEntity>
{
  /**
   * The current version.
   */
  private static final int VERSION = 0;

  /**
   * The internal array of {@link FilterEntity}s.
   */
  private FilterEntity[] entities;

  /**
   * Creates a new empty column.
   */
  public FilterEntityColumn()
  {
    entities = new FilterEntity[0];
  }

  public void fromList(List<FilterEntity> list)
  {
    entities = list.toArray(new FilterEntity[list.size()]);
  }

  public FilterEntity get(int index)
  {
    return entities[index];
  }

  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException
  {
    reader.readVersion(VERSION);

    // The count written by write sizes the array, so the loop reads exactly as many entities as
    // were stored.
    entities = new FilterEntity[reader.readInt32()];
    for (int i = 0; i < entities.length; ++i)
    {
      reporter.reportNextOrThrow();
      entities[i] = new FilterEntity(reader);
    }
  }

  public int size()
  {
    return entities.length;
  }

  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException
  {
    writer.writeVersion(VERSION);

    writer.writeInt32(entities.length);
    // Entities are written in array order, which is the order read restores them in.
    for (FilterEntity fileId : entities)
    {
      reporter.reportNextOrThrow();
      fileId.write(writer);
    }
  }

  public long getWork(int size)
  {
    return size;
  }

}
