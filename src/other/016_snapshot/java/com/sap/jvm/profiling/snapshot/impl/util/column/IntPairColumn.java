/*
 * Holds a list of int pairs as two parallel arrays, firsts and seconds, which keep equal lengths
 * because fromList and read always replace both. The stream layout is the version, an int32 row
 * count, then each pair's first and second value interleaved.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;
import java.util.List;

public class IntPairColumn implements SerializableColumn<IntPair> {
    private static final int VERSION = 0;
    
    private int[] firsts = {};
    /**
     * Both start as the same empty array, which is harmless because nothing is stored until both
     * are replaced.
     */
    private int[] seconds = firsts;
    
    public void fromList(List<IntPair> list) {
        firsts = new int[list.size()];
        seconds = new int[list.size()];
        
        for (int i = 0; i < firsts.length; ++i) {
            firsts[i] = list.get(i).getFirst();
            seconds[i] = list.get(i).getSecond();
        }
    }
    
    public IntPair get(int index) {
        return new IntPair(firsts[index], seconds[index]);
    }
    
    /**
     * A negative stored count makes the array allocation throw a NegativeArraySizeException.
     * Progress is reported once per row, before its two values are read.
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        
        firsts = new int[reader.readInt32()]; 
        seconds = new int[firsts.length];
        
        for (int i = 0; i < firsts.length; ++i) {
            reporter.reportNextOrThrow();
            firsts[i] = reader.readInt32();
            seconds[i] = reader.readInt32();
        }
    }

    public int size() {
        return firsts.length;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        
        writer.writeInt32(firsts.length);
        
        for (int i = 0; i < firsts.length; ++i) {
            reporter.reportNextOrThrow();
            writer.writeInt32(firsts[i]);
            writer.writeInt32(seconds[i]);
        }
    }

    /**
     * One unit per row, matching the single reportNextOrThrow call per row in read and write.
     */
    public long getWork(int size) {
        return size;
    }
}
