/*
 * Stores rows that pair elapsed and CPU time with an invocation distribution. The two times live
 * in this object's two base slots, and the distributions live in a nested
 * InvocationDistColumnImpl. fromList splits each row between the two, and get reassembles an
 * InvocationsAndTime from both. read and write handle this object's version and columns before the
 * nested column's data.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.InvocationDistColumn;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTimeColumn;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InvocationsAndTimeColumnImpl extends LongColumnBase implements SerializableColumn<InvocationsAndTime>, InvocationsAndTimeColumn {
    private static final int VERSION = 2;

    private static final int TIME_COLUMN = 0;
    private static final int CPU_TIME_COLUMN = 1;

    /**
     * fromList replaces this with a freshly built instance, so a column obtained earlier from
     * getInvocationDistColumn keeps the old data.
     */
    InvocationDistColumnImpl invocations = new InvocationDistColumnImpl();
    private final LongValueColumnImpl elapsedTimeColumn = new LongValueColumnImpl(this, TIME_COLUMN);
    private final LongValueColumnImpl cpuTimeColumn = new LongValueColumnImpl(this, CPU_TIME_COLUMN);

    public InvocationsAndTimeColumnImpl() {
        // Two slots, TIME_COLUMN and CPU_TIME_COLUMN.
        super(2);
    }

    @Override
    public void fromList(List<InvocationsAndTime> list) {
        ArrayList<InvocationDist> invocationsList = new ArrayList<InvocationDist>(list.size());
        final int nrOfRows = list.size();
        long[][] values = this.setNrOfRows(nrOfRows);
        values[TIME_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[TIME_COLUMN][i] = list.get(i).getElapsedTime();
        }
        this.convertColumnIfPossible(TIME_COLUMN);
        values[CPU_TIME_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[CPU_TIME_COLUMN][i] = list.get(i).getCpuTime();
        }
        this.convertColumnIfPossible(CPU_TIME_COLUMN);
        // Distributions are collected in row order, so row i of the nested column matches row i
        // here.
        for (int i = 0; i < nrOfRows; i++) {
            invocationsList.add(list.get(i).getInvocations());
        }
        this.invocations = new InvocationDistColumnImpl();
        this.invocations.fromList(invocationsList);
    }

    @Override
    public InvocationsAndTime get(int index) {
        // The constructor receives the CPU time before the elapsed time; the invocation part is
        // the nested column's row view.
        return new InvocationsAndTime(this.invocations.get(index), getValue(CPU_TIME_COLUMN, index), getValue(TIME_COLUMN, index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        this.readColumns(reader, reporter);
        // The nested data follows this object's columns, mirroring write; changing the order on
        // one side only breaks loading.
        this.invocations.read(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        this.writeColumns(writer, reporter);
        this.invocations.write(writer, reporter);
    }

    @Override
    public LongValueColumn getCpuTimeColumn() {
        return this.cpuTimeColumn;
    }

    @Override
    public LongValueColumn getElapsedTimeColumn() {
        return this.elapsedTimeColumn;
    }

    @Override
    public InvocationDistColumn getInvocationDistColumn() {
        return this.invocations;
    }

}
