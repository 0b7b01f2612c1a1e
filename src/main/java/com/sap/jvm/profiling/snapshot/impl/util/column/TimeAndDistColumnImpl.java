/*
 * Stores a list of TimeAndDist values in column form. Elapsed, CPU and sleeping times are three
 * long columns of the inherited LongColumnBase. The elapsed and CPU time distributions go into two
 * separate TimeDistColumnImpl objects. fromList fills the long columns one at a time and then
 * hands each distribution column a list view that reads from the input. get returns a lightweight
 * row view that reads these columns each time it is queried. read and write must use the same
 * order: version, long columns, elapsed distributions, CPU distributions. getWork adds the base
 * work to the work of both distribution columns.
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
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;

public class TimeAndDistColumnImpl extends LongColumnBase implements SerializableColumn<TimeAndDist>, TimeAndDistColumn {

    private static final int VERSION = 3;
    private static final int TIME_COLUMN = 0;
    private static final int CPU_TIME_COLUMN = TIME_COLUMN + 1;
    private static final int SLEEPING_TIME_COLUMN = CPU_TIME_COLUMN + 1;
    private static final int NR_OF_COLUMNS = SLEEPING_TIME_COLUMN + 1;
    /**
     * These three fields are views over columns 0 to 2 of this object and need no storage of their
     * own.
     */
    private final LongValueColumn elapsedTimeColumn = new LongValueColumnImpl(this, TIME_COLUMN);
    private final LongValueColumn cpuTimeColumn = new LongValueColumnImpl(this, CPU_TIME_COLUMN);
    private final LongValueColumn sleepingTimeColumn = new LongValueColumnImpl(this, SLEEPING_TIME_COLUMN);

    /**
     * Distributions are not long values, so each kind has its own column object, indexed by the
     * same row numbers.
     */
    private final TimeDistColumnImpl elapsedDistColumn = new TimeDistColumnImpl();
    private final TimeDistColumnImpl cpuDistColumn = new TimeDistColumnImpl();

    public TimeAndDistColumnImpl() {
        super(NR_OF_COLUMNS);
    }

    @Override
    public void fromList(final List<TimeAndDist> list) {
        int nrOfRows = list.size();
        long[][] values = setNrOfRows(nrOfRows);
        values[TIME_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[TIME_COLUMN][i] = list.get(i).getTime();
        }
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
        // The anonymous AbstractList reads each distribution from the input list when it is asked
        // for an element, so no second list is built. Its size always matches the input.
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

    @Override
    public TimeAndDist get(int index) {
        // Returns a view bound to this column and row rather than a copy, so it shows whatever
        // data the columns hold when its getters are called.
        return new ColumnTimeAndDist(this, index);
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        // Reads in the order write uses: version, long columns, elapsed distributions, then CPU
        // distributions. Swapping the last two would load each distribution into the wrong column.
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
        elapsedDistColumn.read(reader, reporter);
        cpuDistColumn.read(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
        elapsedDistColumn.write(writer, reporter);
        cpuDistColumn.write(writer, reporter);
    }

    /**
     * Row view whose getters read straight from the owning column's arrays and distribution
     * columns at a fixed row.
     */
    private static final class ColumnTimeAndDist implements TimeAndDist {

        private final TimeAndDistColumnImpl column;
        private final int row;

        public ColumnTimeAndDist(final TimeAndDistColumnImpl column, final int row) {
            this.column = column;
            this.row = row;
        }

        @Override
        public long getCpuTime() {
            return column.getValue(CPU_TIME_COLUMN, row);
        }

        @Override
        public TimeDist getCpuTimeDistribution() {
            return column.cpuDistColumn.get(row);
        }

        @Override
        public long getMaxTime() {
            // Takes the larger of elapsed and CPU time and adds the sleeping time. For example,
            // time 10, CPU 7 and sleeping 3 give max(10, 7) + 3 = 13.
            return Math.max(getTime(), getCpuTime()) + getSleepingTime();
        }

        @Override
        public long getSleepingTime() {
            return column.getValue(SLEEPING_TIME_COLUMN, row);
        }

        @Override
        public TimeAndDist getSum(TimeAndDist toAdd) {
            // Builds a SimpleTimeAndDist from this view and lets it do the addition, so the result
            // does not depend on this row view.
            return new SimpleTimeAndDist(this).getSum(toAdd);
        }

        @Override
        public long getTime() {
            return column.getValue(TIME_COLUMN, row);
        }

        @Override
        public TimeDist getTimeDistribution() {
            return column.elapsedDistColumn.get(row);
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            // Writing also goes through SimpleTimeAndDist, so a single row is written in that
            // class's format rather than the column format.
            new SimpleTimeAndDist(this).write(writer);
        }

    }

    @Override
    public LongValueColumn getCpuTimeColumn() {
        return cpuTimeColumn;
    }

    @Override
    public TimeDistColumn getCpuTimeDistributionColumn() {
        return cpuDistColumn;
    }

    @Override
    public LongValueColumn getSleepingTimeColumn() {
        return sleepingTimeColumn;
    }

    @Override
    public LongValueColumn getTimeColumn() {
        return elapsedTimeColumn;
    }

    @Override
    public TimeDistColumn getTimeDistributionColumn() {
        return elapsedDistColumn;
    }

    @Override
    public long getWork(int size) {
        // Adds the work of both distribution columns, since read and write process them after the
        // base columns.
        return super.getWork(size) + elapsedDistColumn.getWork(size) + cpuDistColumn.getWork(size);
    }

}
