/*
 * Keeps ThreadDumpValue entries in a list and serializes them as version, count and each value's
 * own encoding. Writing casts every entry to ThreadDumpValueImpl, so only entries of that class
 * can be written. Reading builds entries of that class from the stream, passing the threadDump
 * field and a null third argument to the constructor. fromList copies the given list, so later
 * changes to the caller's list do not reach the column.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.thread.ThreadDumpValueImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValuesColumn;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThreadDumpValuesColumnImpl implements SerializableColumn<ThreadDumpValue>, ThreadDumpValuesColumn {

    private static final int VERSION=0;

    public int size() {
        return threadValues.size();
    }

    List<ThreadDumpValue> threadValues = new ArrayList<>();

    /**
     * Handed to every value that read constructs.
     */
    ThreadDump threadDump;

    @Override
    public void fromList(List<ThreadDumpValue> list) {
        threadValues = new ArrayList<>(list);
    }

    @Override
    public ThreadDumpValue get(int index) {
        return threadValues.get(index);
    }

    @Override
    public void read(ResourceReader resourceReader, ProgressReporter progressReporter) throws IOException {
        resourceReader.readVersion(VERSION);
        int numThreads = resourceReader.readInt32();
        for (int i = 0; i < numThreads; i++) {
            progressReporter.reportNextOrThrow();
            threadValues.add(new ThreadDumpValueImpl(resourceReader, threadDump,null));
        }
    }

    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        resourceWriter.writeVersion(VERSION);
        resourceWriter.writeInt32(threadValues.size());
        for (ThreadDumpValue threadDumpValue : threadValues) {
                progressReporter.reportNextOrThrow();
                ((ThreadDumpValueImpl) threadDumpValue).write(resourceWriter);
        }
    }

    @Override
    public long getWork(int size) {
        // Unlike the other columns here, work is the current list size and the argument is
        // ignored.
        return threadValues.size();
    }

}
