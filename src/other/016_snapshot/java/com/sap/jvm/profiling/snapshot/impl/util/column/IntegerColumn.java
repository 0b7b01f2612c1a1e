/*
 * Holds a list of ints in a plain array and stores it as a version, an int32 count and then one
 * int32 per row. fromList and read replace the whole array, and get boxes each value on access.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public class IntegerColumn implements SerializableColumn<Integer> {
    private static final int VERSION = 0;
    
    private int[] values = {};
    
    /**
     * A null element fails with a NullPointerException when it is unboxed.
     */
    public void fromList(List<Integer> list) {
        values = new int[list.size()];
        
        for (int i = 0; i < values.length; ++i) {
            values[i] = list.get(i);
        }
    }
    
    public Integer get(int index) {
        return values[index];
    }
    
    /**
     * A negative count throws a NegativeArraySizeException, and progress is reported once per
     * value read.
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        
        values = new int[reader.readInt32()]; 
        
        for (int i = 0; i < values.length; ++i) {
            reporter.reportNextOrThrow();
            values[i] = reader.readInt32();
        }
    }
    
    public int size() {
        return values.length;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        
        writer.writeInt32(values.length);
        
        for (int i = 0; i < values.length; ++i) {
            reporter.reportNextOrThrow();
            writer.writeInt32(values[i]);
        }
    }

    /**
     * One unit per row, matching the per-row progress reports in read and write.
     */
    public long getWork(int size) {
        return size;
    }
}
