/*
 * Stores class loader values as an array indexed by row and serializes them as VERSION, an int32
 * count and then the values in order. read rebuilds each value through the ClassLoaderValueImpl
 * constructor that consumes the reader. write hands each element back to that class to write
 * itself. Every stored value must therefore be a ClassLoaderValueImpl for write to succeed. The
 * reporter is stepped once per element in both directions.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassLoaderValue;
import com.sap.jvm.profiling.snapshot.impl.cls.ClassLoaderValueImpl;

import java.io.IOException;
import java.util.List;

/**
 * A column of {@link ClassLoaderValue}s.
 */
public class ClassLoaderValueColumn implements SerializableColumn<ClassLoaderValue>
{
  /**
   * The current version.
   */
  private static final int VERSION = 0;

  /**
   * The internal array of {@link ClassLoaderValue}s.
   */
  private ClassLoaderValue[] loaders;

  /**
   * Creates a new empty column.
   */
  public ClassLoaderValueColumn()
  {
    loaders = new ClassLoaderValue[0];
  }

  public void fromList(List<ClassLoaderValue> list)
  {
    loaders = list.toArray(new ClassLoaderValue[list.size()]);
  }

  public ClassLoaderValue get(int index)
  {
    return loaders[index];
  }

  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException
  {
    reader.readVersion(VERSION);

    loaders = new ClassLoaderValue[reader.readInt32()];
    for (int i = 0; i < loaders.length; ++i)
    {
      reporter.reportNextOrThrow();
      // Each element decodes itself from the reader, so the per-element layout is whatever
      // ClassLoaderValueImpl.write produced.
      loaders[i] = new ClassLoaderValueImpl(reader);
    }
  }

  public int size()
  {
    return loaders.length;
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    writer.writeVersion(VERSION);

    writer.writeInt32(loaders.length);
    for (ClassLoaderValue loader : loaders)
    {
      // The cast below requires every element to be a ClassLoaderValueImpl; any other
      // ClassLoaderValue throws ClassCastException.
      reporter.reportNextOrThrow();
      ((ClassLoaderValueImpl)loader).write(writer);
    }
  }

  public long getWork(int size)
  {
    // One unit of work per row, matching the one reporter step per element in read and write.
    return size;
  }
}
