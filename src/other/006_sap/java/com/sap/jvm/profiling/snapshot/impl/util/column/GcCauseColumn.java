/*
 * Stores GC causes as integer codes in one long sub-column. fromList maps each cause to its code
 * with GcCause.get(cause), and get maps a code back with GcCause.get(code). Serialization writes
 * VERSION and then the base class columns, and read consumes them in that order. sortUnique orders
 * rows by the stored code.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

/**
 * A column of {@link GcCause}s.
 */
public class GcCauseColumn extends LongColumnBase implements SerializableColumn<GcCause>, UniqueSortableColumn
{
  /** The current version. */
  private static final int VERSION = 1;

  /**
   * Constructs a new column of {@link GcCause}s.
   */

  public GcCauseColumn() {
    super(1);
  }

  public void fromList(List<GcCause> list)
  {
    int nrOfRows = list.size();
    long[][] value = setNrOfRows(nrOfRows);
    value[0] = new long[nrOfRows];
    // For get to return the same cause that was stored, the two GcCause.get overloads must be
    // inverses of each other.
    for (int i = 0; i < nrOfRows; ++i)
      value[0][i] = GcCause.get(list.get(i));
    convertColumnIfPossible(0);
  }

  public GcCause get(int index)
  {
    // The stored long is narrowed to int before being mapped back to a cause.
    return GcCause.get((int)getValue(0,index));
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
    // Sorts rows ascending by sub-column 0, the cause code, passing the thread count on to the
    // base sort.
    return sortAscending(initialOrder, 0, nrOfThreads);
  }
}
