/*
 * Stores a list of TimeAndCount values as two long columns inside one LongColumnBase: durations in
 * column 0 and counts in column 1. fromList fills and converts each column in turn. get builds a
 * fresh TimeAndCount from the two values at a row. The exposed time and count columns are views
 * over the same storage, so they change whenever fromList or read replaces the data. Serialization
 * writes only a version number followed by the base columns.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCountColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

public class TimeAndCountColumnImpl extends LongColumnBase implements SerializableColumn<TimeAndCount>, TimeAndCountColumn {

    private static final int VERSION = 0;
    /**
     * Column indexes are chained, so NR_OF_COLUMNS stays equal to the number of indexes defined
     * (here 2).
     */
    private static final int TIME_COLUMN = 0;
    private static final int COUNT_COLUMN = TIME_COLUMN + 1;
    private static final int NR_OF_COLUMNS = COUNT_COLUMN + 1;

    private final LongValueColumnImpl timeColumn = new LongValueColumnImpl(this, TIME_COLUMN);
    private final LongValueColumnImpl countColumn = new LongValueColumnImpl(this, COUNT_COLUMN);

    public TimeAndCountColumnImpl() {
        super(NR_OF_COLUMNS);
    }

    @Override
    public void fromList(List<TimeAndCount> list) {
        int nrOfRows = list.size();
        // Sets the row count before either column array is created; both arrays use this same
        // length.
        long[][] values = setNrOfRows(nrOfRows);
        values[TIME_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[TIME_COLUMN][i] = list.get(i).getDuration();
        }
        // The time column is converted as soon as it is full, before the count column is
        // allocated.
        convertColumnIfPossible(TIME_COLUMN);
        values[COUNT_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[COUNT_COLUMN][i] = list.get(i).getCount();
        }
        convertColumnIfPossible(COUNT_COLUMN);
    }

    @Override
    public TimeAndCount get(int index) {
        // A new TimeAndCount is made on each call, so changing the returned object does not affect
        // the stored columns.
        return new TimeAndCount(getValue(TIME_COLUMN, index), getValue(COUNT_COLUMN, index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        // No extra fields follow the base columns, so the stream holds just the version and the
        // long columns.
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
    }

    @Override
    public LongValueColumn getCountColumn() {
        return countColumn;
    }

    @Override
    public LongValueColumn getTimeColumn() {
        return timeColumn;
    }

}
