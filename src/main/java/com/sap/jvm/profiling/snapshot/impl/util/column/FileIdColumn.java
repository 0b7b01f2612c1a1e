/*
 * Stores file IDs in a row-indexed array, filled from a list or read from a stream. They are
 * serialized as VERSION, an int32 count and then each FileId as written by itself. read sizes the
 * array from the stored count and rebuilds each FileId from the reader, in the same order write
 * used. Both loops step the progress reporter once per element.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.FileId;

import java.io.IOException;
import java.util.List;

/**
 * A column of {@link FileId}s.
 */
public class FileIdColumn implements SerializableColumn<FileId>
{
  /**
   * The current version.
   */
  private static final int VERSION = 0;

  /**
   * The internal array of {@link FileId}s.
   */
  private FileId[] fileIds;

  /**
   * Creates a new empty column.
   */
  public FileIdColumn()
  {
    fileIds = new FileId[0];
  }

  public void fromList(List<FileId> list)
  {
    // Presized toArray yields an array of exactly the list's length; an empty list gives an empty
    // column.
    fileIds = list.toArray(new FileId[list.size()]);
  }

  public FileId get(int index)
  {
    return fileIds[index];
  }

  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException
  {
    reader.readVersion(VERSION);

    fileIds = new FileId[reader.readInt32()];
    for (int i = 0; i < fileIds.length; ++i)
    {
      reporter.reportNextOrThrow();
      // Each FileId reads its own fields from the reader, so this must consume exactly what
      // FileId.write emitted.
      fileIds[i] = new FileId(reader);
    }
  }

  public int size()
  {
    return fileIds.length;
  }

  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException
  {
    writer.writeVersion(VERSION);

    writer.writeInt32(fileIds.length);
    for (FileId fileId : fileIds)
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
