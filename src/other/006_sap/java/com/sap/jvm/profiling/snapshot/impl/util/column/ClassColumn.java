/*
 * Stores class objects as their integer indexes in a single long sub-column and turns an index
 * back into a ClassObject through the session's class object manager on every get. fromList
 * records each object's getIndex value. read and write delegate to the base class after VERSION.
 * sortUnique orders rows by that index. The manager must resolve the stored indexes, so a column
 * read from a stream needs a session whose manager knows those classes.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

/**
 * A column of {@link ClassObject}s.
 */
public class ClassColumn extends LongColumnBase implements SerializableColumn<ClassObject>, UniqueSortableColumn
{
  /** The current version. */
  private static final int VERSION = 1;

  /**
   * Gives access to the {@link ClassObject}s by their index.
   */
  private final ClassObjectManager manager;

  /**
   * Constructs a new column of {@link ClassObject}s.
   *
   * @param session
   *          the session from which we can get the class object manager
   */
  public ClassColumn(ProfilingSession session)
  {
    super(1);
    // Fetched once at construction; get uses it for every lookup.
    manager = session.getClassObjectManager();
  }

  public void fromList(List<ClassObject> list)
  {
    int nrOfRows = list.size();
    long[][] value = setNrOfRows(nrOfRows);
    value[0] = new long[nrOfRows];
    // Only the index is kept; for example, a class with index 42 is stored as 42L and resolved
    // again in get.
    for (int i = 0; i < nrOfRows; ++i)
      value[0][i] = list.get(i).getIndex();
    convertColumnIfPossible(0);
  }

  public ClassObject get(int index)
  {
    // The stored long is narrowed to int before the manager lookup.
    return manager.getClassObject((int)getValue(0,index));
  }

  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException
  {
    reader.readVersion(VERSION);
    readColumns(reader, reporter);
  }

  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException
  {
    writer.writeVersion(VERSION);
    writeColumns(writer, reporter);
  }

  public int[] sortUnique(int[] initialOrder, int nrOfThreads)
  {
    // Orders rows by sub-column 0, the class index, passing the thread count on to the base sort.
    return sortAscending(initialOrder, 0, nrOfThreads);
  }
}
