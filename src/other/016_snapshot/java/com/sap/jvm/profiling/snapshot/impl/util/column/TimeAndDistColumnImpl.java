/*
 * Holds elapsed, CPU and sleeping times as three long columns in the inherited storage, with the
 * elapsed and CPU time distributions kept in two separate TimeDistColumnImpl sub-columns. fromList
 * fills each long column and converts it in turn, then passes each sub-column a list view over the
 * source rows. get returns a lightweight row view that reads these columns on each call. read and
 * write use the stream order version, long columns, elapsed distributions, CPU distributions, and
 * getWork adds up the work of all three parts.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDistColumn;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDistColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;

public class TimeAndDistColumnImpl extends LongColumnBase implements SerializableColumn<TimeAndDist>, TimeAndDistColumn {

  private static final int VERSION = 3;
  private static final int TIME_COLUMN = 0;
  private static final int CPU_TIME_COLUMN = 1;
  private static final int SLEEPING_TIME_COLUMN = 2;
  /**
   * Column indexes 0 to 2 must stay below this count, which sizes the base storage.
   */
  private static final int NR_OF_COLUMNS = 3;

  private final LongValueColumn elapsedTimeColumn;
  private final LongValueColumn cpuTimeColumn;
  private final LongValueColumn sleepingTimeColumn;
  /**
   * Kept outside the long storage and serialized after it.
   */
  private final TimeDistColumnImpl elapsedDistColumn;
  private final TimeDistColumnImpl cpuDistColumn;

  public TimeAndDistColumnImpl() {
    super(NR_OF_COLUMNS);
    elapsedTimeColumn = new LongValueColumnImpl(this, TIME_COLUMN);
    cpuTimeColumn = new LongValueColumnImpl(this, CPU_TIME_COLUMN);
    sleepingTimeColumn = new LongValueColumnImpl(this, SLEEPING_TIME_COLUMN);
    elapsedDistColumn = new TimeDistColumnImpl();
    cpuDistColumn = new TimeDistColumnImpl();
  }

  public void fromList(final List<TimeAndDist> list) {
    int nrOfRows = list.size();
    long[][] values = setNrOfRows(nrOfRows);
    values[TIME_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      values[TIME_COLUMN][i] = list.get(i).getTime();
    }
    // Each long column is converted only after all of its rows are set.
    convertColumnIfPossible(TIME_COLUMN);
    values[CPU_TIME_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      values[CPU_TIME_COLUMN][i] = list.get(i).getCpuTime();
    }
    convertColumnIfPossible(CPU_TIME_COLUMN);
    values[SLEEPING_TIME_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      values[SLEEPING_TIME_COLUMN][i] = list.get(i).getSleepingTime();
    }
    convertColumnIfPossible(SLEEPING_TIME_COLUMN);
    // The anonymous AbstractList builds no intermediate list; each get pulls the distribution from
    // the source row at that moment.
    elapsedDistColumn.fromList(new AbstractList<TimeDist>() {
      @Override
      public TimeDist get(int index) {
        return list.get(index).getTimeDistribution();
      }

      @Override
      public int size() {
        return list.size();
      }
    });
    // Same row-by-row view, here for the CPU time distribution.
    cpuDistColumn.fromList(new AbstractList<TimeDist>() {
      @Override
      public TimeDist get(int index) {
        return list.get(index).getCpuTimeDistribution();
      }

      @Override
      public int size() {
        return list.size();
      }
    });
  }

  public TimeAndDist get(int index) {
    // Returns a view, not a copy; its getters read from this column at this row on every call.
    return new ColumnTimeAndDist(this, index);
  }

  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    readColumns(reader, reporter);
    elapsedDistColumn.read(reader, reporter);
    // Must follow the elapsed distributions, matching the order used by write.
    cpuDistColumn.read(reader, reporter);
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writeColumns(writer, reporter);
    elapsedDistColumn.write(writer, reporter);
    cpuDistColumn.write(writer, reporter);
  }

  /**
   * Row view that keeps the owning column and a row index and fetches every value from the column
   * on demand.
   */
  private static final class ColumnTimeAndDist implements TimeAndDist {
    private final TimeAndDistColumnImpl column;
    private final int row;

    public ColumnTimeAndDist(TimeAndDistColumnImpl column, int row) {
      this.column = column;
      this.row = row;
    }

    public long getCpuTime() {
      return column.getValue(CPU_TIME_COLUMN, row);
    }

    public TimeDist getCpuTimeDistribution() {
      return column.cpuDistColumn.get(row);
    }

    public long getMaxTime() {
      // Adds sleeping time to the larger of elapsed and CPU time; for time 5, CPU 7 and sleeping 3
      // the result is 7 + 3 = 10.
      return Math.max(getTime(), getCpuTime()) + getSleepingTime();
    }

    public long getSleepingTime() {
      return column.getValue(SLEEPING_TIME_COLUMN, row);
    }

    public TimeAndDist getSum(TimeAndDist toAdd) {
      // Copies the row into a SimpleTimeAndDist and lets that do the addition.
      return new SimpleTimeAndDist(this).getSum(toAdd);
    }

    public long getTime() {
      return column.getValue(TIME_COLUMN, row);
    }

    public TimeDist getTimeDistribution() {
      return column.elapsedDistColumn.get(row);
    }

    public void write(ResourceWriter writer) throws IOException {
      // Writing also goes through a SimpleTimeAndDist copy of this row.
      new SimpleTimeAndDist(this).write(writer);
    }
  }

  
  public LongValueColumn getCpuTimeColumn() {
    return cpuTimeColumn;
  }

  
  public TimeDistColumn getCpuTimeDistributionColumn() {
    return cpuDistColumn;
  }

  
  public LongValueColumn getSleepingTimeColumn() {
    return sleepingTimeColumn;
  }

  
  public LongValueColumn getTimeColumn() {
    return elapsedTimeColumn;
  }

  
  public TimeDistColumn getTimeDistributionColumn() {
    return elapsedDistColumn;
  }

  public long getWork(int size) {
    // Long-column work plus the work of both distribution sub-columns for the same size.
    return super.getWork(size) + elapsedDistColumn.getWork(size) + cpuDistColumn.getWork(size);
  }
}
