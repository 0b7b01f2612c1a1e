/*
 * Stores a column of methods as their integer indices in a single long slot and resolves them back
 * through the session's MethodObjectManager on access. It serializes as a version followed by the
 * base column data, and unique sorting is an ascending sort on the index.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

public class MethodColumn extends LongColumnBase implements SerializableColumn<MethodObject>, UniqueSortableColumn {
    private static final int VERSION = 1;

    private final MethodObjectManager manager;

    public MethodColumn(ProfilingSession session) {
        super(1);
        // The manager is fetched once; get relies on it to map stored indices back to method
        // objects.
        this.manager = session.getMethodObjectManager();
    }

    @Override
    public void fromList(List<MethodObject> list) {
        final int nrOfRows = list.size();
        long[][] values = this.setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[0][i] = list.get(i).getIndex();
        }
        this.convertColumnIfPossible(0);
    }

    @Override
    public MethodObject get(int index) {
        // The stored values came from getIndex, so the cast back to int restores the original
        // index.
        return this.manager.getMethodObject((int) this.getValue(0, index));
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

    @Override
    public int[] sortUnique(int[] initialOrder, int nrOfThreads) {
        // The sort works on slot 0; initialOrder and nrOfThreads are passed through unchanged.
        return this.sortAscending(initialOrder, 0, nrOfThreads);
    }
}
