/*
 * Stores CPU and elapsed time per row in two long slots held by LongColumnBase. fromList splits a
 * list of CpuAndElapsedTime into slot 0 for elapsed time and slot 1 for CPU time, and get joins
 * one row back through CpuAndElapsedTime.create. read and write move both slots through a resource
 * stream behind a version number. Two LongValueColumnImpl views each expose one slot to callers
 * that need a single series.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTimeColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("hiding")
public class CpuAndElapsedTimeColumnImpl extends LongColumnBase implements CpuAndElapsedTimeColumn,
        SerializableColumn<CpuAndElapsedTime> {
    private static final int VERSION = 2;

    /**
     * Storage order is elapsed then CPU, while CpuAndElapsedTime.create takes CPU first; get
     * passes them in create's order.
     */
    private static int ELAPSED_TIME_COLUMN = 0;
    private static int CPUI_TIME_COLUMN = 1;

    /**
     * Declared first but bound to slot 1; the slot index, not the order of the fields, decides
     * which series a view reads.
     */
    private final LongValueColumnImpl cpuTimeColumn = new LongValueColumnImpl(this,
            CpuAndElapsedTimeColumnImpl.CPUI_TIME_COLUMN);
    private final LongValueColumnImpl elapsedTimeColumn = new LongValueColumnImpl(this,
            CpuAndElapsedTimeColumnImpl.ELAPSED_TIME_COLUMN);

    public CpuAndElapsedTimeColumnImpl() {
        // Two matches the two column indices above.
        super(2);
    }

    @Override
    public void fromList(List<CpuAndElapsedTime> list) {
        int nrOfRows = list.size();
        long[][] value = setNrOfRows(nrOfRows);

        // An empty list gives zero-length columns. Each column is filled completely before
        // convertColumnIfPossible runs on it.
        value[ELAPSED_TIME_COLUMN] = new long[nrOfRows];
        // Row i of each slot comes from list element i: three entries give two arrays of length
        // three, with elapsed times in value[0] and CPU times in value[1].
        for (int i = 0; i < nrOfRows; i++) {
            value[ELAPSED_TIME_COLUMN][i] = list.get(i).getElapsedTime();
        }
        convertColumnIfPossible(ELAPSED_TIME_COLUMN);

        value[CPUI_TIME_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            value[CPUI_TIME_COLUMN][i] = list.get(i).getCpuTime();
        }
        convertColumnIfPossible(CPUI_TIME_COLUMN);
    }

    @Override
    public CpuAndElapsedTime get(int index) {
        // For a row stored with elapsed time 500 and CPU time 200, slot 1 yields 200 and slot 0
        // yields 500, so create receives (200, 500).
        return CpuAndElapsedTime.create(this.getValue(CPUI_TIME_COLUMN, index),
                this.getValue(ELAPSED_TIME_COLUMN, index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        // The version precedes the columns in both read and write.
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
    }

    @Override
    public LongValueColumn getCpuTimeColumn() {
        return this.cpuTimeColumn;
    }

    /**
     * Returns the same view on every call; it reads slot 0 of this object.
     */
    @Override
    public LongValueColumn getElapsedTimeColumn() {
        return this.elapsedTimeColumn;
    }
}
