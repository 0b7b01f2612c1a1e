/*
 * Keeps MethodFilter objects in an array and serializes them as a version, a count and then each
 * filter through its own write method. read rebuilds each filter in the same order with the
 * MethodFilter constructor that takes a reader.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;
import java.util.List;

public class MethodFilterColumn implements SerializableColumn<MethodFilter> {
    private static final int VERSION = 0;

    private MethodFilter[] filters = new MethodFilter[0];

    /**
     * toArray copies the list's elements, so later changes to the list are not seen here.
     */
    public void fromList(List<MethodFilter> list) {
        this.filters = list.toArray(new MethodFilter[list.size()]);
    }

    public MethodFilter get(int index) {
        return this.filters[index];
    }

    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        this.filters = new MethodFilter[reader.readInt32()];
        for (int i = 0; i < this.filters.length; i++) {
            // Progress is reported before each filter, in both read and write, giving one unit per
            // row to match getWork.
            reporter.reportNextOrThrow();
            this.filters[i] = new MethodFilter(reader);
        }
    }

    public int size() {
        return this.filters.length;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(this.filters.length);
        for (MethodFilter filter : this.filters) {
            reporter.reportNextOrThrow();
            filter.write(writer);
        }
    }

    @Override
    public long getWork(int size) {
        return size;
    }
}
