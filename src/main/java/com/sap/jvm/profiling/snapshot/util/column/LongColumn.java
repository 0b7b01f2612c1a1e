/*
 * Stores one column of long values in a LongColumnBase created with a single column, and exposes
 * it as a serializable, sortable column of Long. Values come from a list or from a versioned
 * stream, and reads, writes and sorts all work on column 0.
 */
package com.sap.jvm.profiling.snapshot.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn;

import java.io.IOException;
import java.util.List;

public class LongColumn extends LongColumnBase implements SerializableColumn<Long>,
        UniqueSortableColumn {
    private static final int VERSION = 1;

    public LongColumn() {
        super(1);
    }

    /**
     * Sizes the base to the list and copies every element into column 0, where a null element
     * fails on unboxing. Only after the column is filled does it call convertColumnIfPossible on
     * it.
     */
    public void fromList(List<Long> list) {
        int nrOfRows = list.size();
        long[][] values = setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[0][i] = list.get(i);
        }
        convertColumnIfPossible(0);
    }

    public Long get(int index) {
        return getValue(0, index);
    }

    public void read(ResourceReader reader,
            ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
    }

    public void write(ResourceWriter writer,
            ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
    }

    public int[] sortUnique(int[] initialOrder, int nrOfThreads) {
        return sortAscending(initialOrder, 0, nrOfThreads);
    }
}
