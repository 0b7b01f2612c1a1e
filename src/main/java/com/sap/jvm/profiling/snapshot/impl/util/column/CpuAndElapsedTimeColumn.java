/*
 * Stores CpuAndElapsedTime values as two long columns in LongColumnBase, with elapsed time in
 * column 0 and CPU time in column 1. fromList fills and converts each column in turn, and get
 * rebuilds a value from one index. read and write wrap the base class's column data in a version
 * check.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;

import java.io.IOException;
import java.util.List;

public class CpuAndElapsedTimeColumn extends LongColumnBase implements Column<CpuAndElapsedTime>
{

  private static final int VERSION = 1;

  private static int TIME_COLUMN = 0;
  private static int CPUI_TIME_COLUN = 1;

  public CpuAndElapsedTimeColumn()
  {
    super(2);
  }

  public void fromList(List<CpuAndElapsedTime> list)
  {
    int nrOfRows = list.size();
    long[][] value = setNrOfRows(nrOfRows);

    value[TIME_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; ++i)
    {
      value[TIME_COLUMN][i] = list.get(i).getElapsedTime();
    }
    // The elapsed-time column is converted once it is complete, before the CPU column is
    // allocated.
    convertColumnIfPossible(TIME_COLUMN);

    value[CPUI_TIME_COLUN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; ++i)
    {
      value[CPUI_TIME_COLUN][i] = list.get(i).getCpuTime();
    }
    convertColumnIfPossible(CPUI_TIME_COLUN);
  }

  @Override
  public CpuAndElapsedTime get(int index)
  {
    // create takes the CPU time first and the elapsed time second, the reverse of the column
    // numbering; for row 3 it reads column 1 and then column 0.
    return CpuAndElapsedTime.create(getValue(CPUI_TIME_COLUN, index), getValue(TIME_COLUMN, index));
  }

  @Override
  public void read(ResourceReader reader, ProgressReporter pr) throws IOException
  {
    reader.readVersion(VERSION);
    readColumns(reader, pr);
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter pr) throws IOException
  {
    writer.writeVersion(VERSION);
    writeColumns(writer, pr);
  }

}
