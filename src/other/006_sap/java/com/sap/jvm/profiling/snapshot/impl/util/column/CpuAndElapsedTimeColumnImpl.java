/*
 * Stores elapsed time and CPU time per row as two long sub-columns of a LongColumnBase and exposes
 * each through a LongValueColumn view. fromList copies each element's elapsed and CPU time into
 * separate arrays and offers each array to convertColumnIfPossible. get rebuilds a
 * CpuAndElapsedTime from the two stored values. Serialization writes VERSION and then lets the
 * base class write both columns, and read consumes them in the same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTimeColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

/**
 * Implementation of a CPU and Elapsed time column.
 * 
 */
public class CpuAndElapsedTimeColumnImpl extends LongColumnBase implements CpuAndElapsedTimeColumn,
        SerializableColumn<CpuAndElapsedTime>
{
  /** The current version.*/
  private static final int VERSION = 2;

  /** The ordinal of the elapsed Time column. */
  private static int ELAPSED_TIME_COLUMN = 0;
  
  /** The ordinal of the CPU Time column. */
  private static int CPUI_TIME_COLUMN = 1;

  /** The value column for the elapsed Time. */
  private final LongValueColumnImpl elapsedTimeColumn;
  
  /** The value column for the CPU Time. */
  private final LongValueColumnImpl cpuTimeColumn;


  /**
   * Creates a new instance of this column.
   */
  public CpuAndElapsedTimeColumnImpl()
  {
    // Two sub-columns: ordinal 0 holds elapsed time and ordinal 1 holds CPU time; both ordinals
    // must stay below this count.
    super(2);
    // Each view is bound to its ordinal, so the order in which the two views are created does not
    // matter.
    cpuTimeColumn = new LongValueColumnImpl(this, CPUI_TIME_COLUMN);
    elapsedTimeColumn = new LongValueColumnImpl(this, ELAPSED_TIME_COLUMN);
  }

  public void fromList(List<CpuAndElapsedTime> list)
  {
    int nrOfRows = list.size();
    // The per-column arrays of the base class; each slot is replaced below by a fresh array sized
    // to the list.
    long[][] value = setNrOfRows(nrOfRows);

    value[ELAPSED_TIME_COLUMN] = new long[nrOfRows];
    for(int i=0; i < nrOfRows; ++i)
      value[ELAPSED_TIME_COLUMN][i] = list.get(i).getElapsedTime();
    convertColumnIfPossible(ELAPSED_TIME_COLUMN);

    value[CPUI_TIME_COLUMN] = new long[nrOfRows];
    for(int i=0; i < nrOfRows; ++i)
      value[CPUI_TIME_COLUMN][i] = list.get(i).getCpuTime();
    convertColumnIfPossible(CPUI_TIME_COLUMN);
  }

  public CpuAndElapsedTime get(int index)
  {
    // create takes CPU time first and elapsed time second, the reverse of the column ordinals. For
    // example, a row with elapsed 500 and CPU 300 yields create(300, 500).
    return CpuAndElapsedTime.create(getValue(CPUI_TIME_COLUMN, index), getValue(ELAPSED_TIME_COLUMN, index));
  }

  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException
  {
    // The version is consumed before the base class reads the two columns, mirroring write.
    reader.readVersion(VERSION);
    readColumns(reader, reporter);
  }

  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException
  {
    writer.writeVersion(VERSION);
    writeColumns(writer, reporter);
  }

  /**
   * Returns the view over ordinal 0; the same instance is returned on every call.
   */
  public LongValueColumn getElapsedTimeColumn()
  {
    return elapsedTimeColumn;
  }

  public LongValueColumn getCpuTimeColumn()
  {
    return cpuTimeColumn;
  }
}
