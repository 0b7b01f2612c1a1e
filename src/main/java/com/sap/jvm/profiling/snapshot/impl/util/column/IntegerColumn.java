/*
 * Stores a column of ints in one primitive array, filled from a list of boxed Integers or from a
 * resource stream and written back in the same form: a version, a row count, then one int32 per
 * row.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public class IntegerColumn implements SerializableColumn<Integer>{
    private static final int VERSION = 0;
    
    private int[] values = new int[0];
    
    @Override
    public void fromList(List<Integer> list) {
        this.values = new int[list.size()];
        for(int i=0; i < this.values.length; ++i) {
            // Unboxing throws NullPointerException if the list holds a null element.
            this.values[i] = list.get(i);
        }
    }

    @Override
    public Integer get(int row) {
        // The int is autoboxed on return; a row outside 0 to size()-1 throws
        // ArrayIndexOutOfBoundsException.
        return this.values[row];
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter progressReporter)
            throws IOException {
        reader.readVersion(VERSION);
        this.values = new int[reader.readInt32()];
        for(int i=0; i < this.values.length; ++i) {
            // One progress step per value, matching the one unit per row that getWork returns.
            progressReporter.reportNextOrThrow();
            values[i] = reader.readInt32();
        }
    }

    @Override
    public int size() {
        return this.values.length;
    }

    @Override
    public void write(ResourceWriter resourceWriter,
            ProgressReporter progressReporter) throws IOException {
        resourceWriter.writeVersion(VERSION);
        resourceWriter.writeInt32(this.values.length);
        for(int i=0; i < this.values.length; ++i) {
            progressReporter.reportNextOrThrow();
            resourceWriter.writeInt32(values[i]);
        }
    }

    @Override
    public long getWork(int read) {
        return read;
    }
    
}
