/*
 * Holds a column of MptSpecName values in a plain array, filled either from a list or from a
 * resource stream, and writes it back as a version marker, an element count and then each element
 * in turn, reporting one progress step per element.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;

import java.io.IOException;
import java.util.List;

public class MptSpecNameColumn implements SerializableColumn<MptSpecName> {

    private static final int VERSION = 0;
    /**
     * Null until fromList or read runs, so size, get and write need one of those called first.
     */
    private MptSpecName[] names;

    @Override
    public void fromList(final List<MptSpecName> list) {
        names = list.toArray(new MptSpecName[list.size()]);
    }

    @Override
    public MptSpecName get(final int index) {
        return names[index];
    }

    @Override
    public void read(final ResourceReader reader,
            final ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        names = new MptSpecName[reader.readInt32()];
        for (int i = 0; i < names.length; i++) {
            reporter.reportNextOrThrow();
            names[i] = new MptSpecName(reader);
        }
    }

    @Override
    public int size() {
        return names.length;
    }

    @Override
    public void write(final ResourceWriter writer,
            final ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(names.length);
        for (final MptSpecName t : names) {
            reporter.reportNextOrThrow();
            t.write(writer);
        }
    }

    @Override
    public long getWork(final int size) {
        // One unit per element, matching the single reportNextOrThrow call per element in read and
        // write.
        return size;
    }

}
