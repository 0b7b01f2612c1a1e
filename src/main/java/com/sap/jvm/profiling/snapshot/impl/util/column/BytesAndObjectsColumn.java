/*
 * Stores a list of BytesAndObjects pairs as two long columns in LongColumnBase, with column 0 for
 * bytes and column 1 for objects. fromList fills each column row by row, and get rebuilds a pair
 * from the two values at one index. read and write wrap the base class's column data in a version
 * number, so both sides must agree on VERSION.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.allocationtrace.BytesAndObjects;

import java.io.IOException;
import java.util.List;

public class BytesAndObjectsColumn extends LongColumnBase implements Column<BytesAndObjects>
{

  private static final int VERSION = 1;

  private static final int BYTE_COLUMN = 0;
  private static final int OBJECTS_COLUMN = 1;

  public BytesAndObjectsColumn()
  {
    super(2);
  }

  @Override
  public void fromList(List<BytesAndObjects> list)
  {
    int nrOfRows = list.size();
    long[][] value = setNrOfRows(nrOfRows);

    value[BYTE_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; ++i)
    {
      value[BYTE_COLUMN][i] = list.get(i).getBytes();
    }
    // Conversion runs only after the bytes column is completely filled, so it sees every row of
    // that column before the objects column is built.
    convertColumnIfPossible(BYTE_COLUMN);

    value[OBJECTS_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; ++i)
    {
      value[OBJECTS_COLUMN][i] = list.get(i).getObjects();
    }
    convertColumnIfPossible(OBJECTS_COLUMN);
  }

  @Override
  public BytesAndObjects get(int index)
  {
    return new BytesAndObjects(getValue(BYTE_COLUMN, index),
                               getValue(OBJECTS_COLUMN, index));
  }

  @Override
  public void read(ResourceReader reader, ProgressReporter pr) throws IOException
  {
    // The version is checked before any column data is consumed, matching the order in which write
    // emits it.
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
