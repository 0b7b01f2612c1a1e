/*
 * Holds class loader objects in a fixed array indexed by row, filled either from a list or by
 * reading a stream. write emits VERSION, then an int32 count, then each loader in array order.
 * read expects that exact layout and rebuilds the array at the stored length. Both loops step the
 * progress reporter once per element before handling it, in step with getWork's one unit per row.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

/**
 * A column of {@link ClassLoaderObject}s.
 */
public class ClassLoaderColumn implements
    SerializableColumn<ClassLoaderObject>
{
  /**
   * The current version.
   */
  private static final int VERSION = 0;

  /**
   * The internal array of {@link ClassLoaderObject}s.
   */
  private ClassLoaderObject[] loaders;

  /**
   * Creates a new empty column.
   */
  public ClassLoaderColumn()
  {
    loaders = new ClassLoaderObject[0];
  }

  public void fromList(List<ClassLoaderObject> list)
  {
    // toArray with a presized array gives exactly list.size() elements, so size() reports the list
    // length; an empty list leaves an empty column.
    loaders = list.toArray(new ClassLoaderObject[list.size()]);
  }

  public ClassLoaderObject get(int index)
  {
    return loaders[index];
  }

  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException
  {
    reader.readVersion(VERSION);

    // The stored count sizes the array up front, so the loop below reads exactly as many loaders
    // as write emitted.
    loaders = new ClassLoaderObject[reader.readInt32()];
    for (int i = 0; i < loaders.length; ++i)
    {
      // Called once per element before it is read, so progress advances by the same count that
      // getWork reports.
      reporter.reportNextOrThrow();
      loaders[i] = reader.readClassLoaderObject();
    }
  }

  public int size()
  {
    return loaders.length;
  }

  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException
  {
    writer.writeVersion(VERSION);

    writer.writeInt32(loaders.length);
    for (ClassLoaderObject loader : loaders)
    {
      reporter.reportNextOrThrow();
      writer.writeClassLoaderObject(loader);
    }
  }

  public long getWork(int size)
  {
    return size;
  }
}
