/*
 * Stores a duration and a count per row as two long columns in the inherited storage, with
 * LongValueColumnImpl views over each column. fromList fills the time column first and then the
 * count column, converting each once it is complete. get rebuilds a TimeAndCount from both values
 * at one row. read and write add only a version marker ahead of the base class's column data.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCountColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class TimeAndCountColumnImpl extends LongColumnBase implements SerializableColumn<TimeAndCount>, TimeAndCountColumn {

  private static final int VERSION = 0;
  private static final int TIME_COLUMN = 0;
  private static final int COUNT_COLUMN = 1;
  /**
   * Passed to the base constructor; it must cover both column indexes 0 and 1.
   */
  private static final int NR_OF_COLUMNS = 2;

  private final LongValueColumnImpl timeColumn;
  private final LongValueColumnImpl countColumn;

  public TimeAndCountColumnImpl() {
    super(NR_OF_COLUMNS);
    // Views over this object's own columns, so they see whatever fromList or read last stored.
    timeColumn = new LongValueColumnImpl(this, TIME_COLUMN);
    countColumn = new LongValueColumnImpl(this, COUNT_COLUMN);
  }

  public void fromList(List<TimeAndCount> list) {
    final int nrOfRows = list.size();
    long[][] values = setNrOfRows(nrOfRows);
    values[TIME_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      // The duration of each entry goes into the time column.
      values[TIME_COLUMN][i] = list.get(i).getDuration();
    }
    // Each column is handed over only once all of its rows are set.
    convertColumnIfPossible(TIME_COLUMN);
    values[COUNT_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      values[COUNT_COLUMN][i] = list.get(i).getCount();
    }
    convertColumnIfPossible(COUNT_COLUMN);
  }

  public TimeAndCount get(int index) {
    // A fresh object is built per call from the two values at the row.
    return new TimeAndCount(getValue(TIME_COLUMN, index), getValue(COUNT_COLUMN, index));
  }

  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    readColumns(reader, reporter);
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writeColumns(writer, reporter);
  }

  
  public LongValueColumn getCountColumn() {
    return countColumn;
  }

  
  public LongValueColumn getTimeColumn() {
    return timeColumn;
  }
}
