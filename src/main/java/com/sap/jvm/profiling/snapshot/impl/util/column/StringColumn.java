/*
 * Holds a column of strings in a plain array and serializes it as a version number, an element
 * count and then each string in order. fromList and read both replace the array as a whole, and
 * each element read or written reports one progress step first.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public class StringColumn implements SerializableColumn<String> {

    private static final int VERSION = 0;

    /**
     * Starts empty so size returns 0 before fromList or read is called.
     */
    private String[] strings = new String[0];

    public void fromList(List<String> list) {
        strings = list.toArray(new String[list.size()]);
    }

    public String get(int index) {
        return strings[index];
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        strings = new String[reader.readInt32()];
        for (int i = 0; i < strings.length; i++) {
            reporter.reportNextOrThrow();
            strings[i] = reader.readString();
        }
    }

    public int size() {
        return strings.length;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(strings.length);
        for (String str : strings) {
            reporter.reportNextOrThrow();
            writer.writeString(str);
        }
    }

    @Override
    public long getWork(int size) {
        // Work equals the element count passed in, one unit per string.
        return size;
    }

}
