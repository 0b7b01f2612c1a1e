/*
 * Stores method invocation ids as longs in a single slot of the base storage and turns them back
 * into MethodInvocationId objects on access. It serializes as a version followed by the base
 * column data and supports ascending, descending and unique ordering by id.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.SortableColumn;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

public class MethodInvocationIdColumn extends LongColumnBase implements SerializableColumn<MethodInvocationId>, SortableColumn, UniqueSortableColumn {
    private static final int VERSION = 2;

    private static final int ID_COLUMN = 0;

    public MethodInvocationIdColumn() {
        super(1);
    }

    @Override
    public void fromList(List<MethodInvocationId> list) {
        final int nrOfRows = list.size();
        long[][] values = this.setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[0][i] = list.get(i).getId();
        }
        // The single slot is filled completely before it is handed to convertColumnIfPossible.
        this.convertColumnIfPossible(0);
    }

    @Override
    public MethodInvocationId get(int index) {
        // Each call builds a new MethodInvocationId from the stored long; no id objects are kept.
        return new MethodInvocationId(this.getValue(0, index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        this.readColumns(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        this.writeColumns(writer, reporter);
    }

    /**
     * All three sorts work on slot 0 and pass initialOrder and nrOfThreads through unchanged.
     */
    @Override
    public int[] sortAscending(int[] initialOrder, int nrOfThreads) {
        return this.sortAscending(initialOrder, 0, nrOfThreads);
    }

    @Override
    public int[] sortDescending(int[] initialOrder, int nrOfThreads) {
        return this.sortDescending(initialOrder, 0, nrOfThreads);
    }

    /**
     * Unique ordering is the same ascending order by id.
     */
    @Override
    public int[] sortUnique(int[] initialOrder, int nrOfThreads) {
        return this.sortAscending(initialOrder, 0, nrOfThreads);
    }
}
