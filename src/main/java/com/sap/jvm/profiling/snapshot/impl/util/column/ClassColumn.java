/*
 * Stores classes as their integer indices in one long-valued column and turns each index back into
 * a ClassObject through the session's ClassObjectManager when a row is read. fromList fills column
 * 0 with each class's getIndex() value and then calls convertColumnIfPossible(0). read and write
 * both handle the version number before the column data, so the two stay in the same order.
 * sortUnique orders rows by ascending class index.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

public class ClassColumn extends LongColumnBase implements SerializableColumn<ClassObject>, UniqueSortableColumn {
    private static final int VERSION = 1;
    private final ClassObjectManager manager;

    public ClassColumn(ProfilingSession session) {
        // One column is declared, and only column 0 is ever filled or read.
        super(1);
        manager = session.getClassObjectManager();
    }

    @Override
    public void fromList(List<ClassObject> list) {
        int nrOfRows = list.size();
        long[][] value = setNrOfRows(nrOfRows);
        
        value[0] = new long[nrOfRows];
        for (int i=0; i<nrOfRows; i++) {
            // The int index is widened to long here; get casts it back to int, so any int index
            // round-trips unchanged.
            value[0][i] = list.get(i).getIndex();
        }
        convertColumnIfPossible(0);
    }

    @Override
    public ClassObject get(int index) {
        // The lookup uses the manager of the session passed to the constructor, so stored indices
        // resolve only against that session's classes.
        return manager.getClassObject((int)getValue(0, index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
    }

    @Override
    public int[] sortUnique(int[] initialOrder, int nrOfThreads) {
        return sortAscending(initialOrder, 0, nrOfThreads);
    }
}
