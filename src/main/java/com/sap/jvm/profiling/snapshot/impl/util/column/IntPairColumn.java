/*
 * Stores a column of int pairs as two parallel int arrays, one for each half, so row i is
 * firsts[i] together with seconds[i]. The column is filled from a list or from a resource stream,
 * and each of those replaces both arrays together so their lengths stay equal. The stream form is
 * a version, a row count, then each row's first and second value interleaved.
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
    /**
     * Both fields start as the same empty array, so a fresh column reports size 0 and get throws
     * for any row.
     */
    private int[] firsts = new int[0];
    private int[] seconds = firsts;
    
    @Override
    public void fromList(List<IntPair> list) {
        firsts = new int[list.size()];
        seconds = new int[list.size()];
        for(int i=0; i < firsts.length; ++i) {
            firsts[i] = list.get(i).getFirst();
            seconds[i] = list.get(i).getSecond();
        }
    }

    @Override
    public IntPair get(int row) {
        // Builds a new IntPair on every call; a row outside 0 to size()-1 throws
        // ArrayIndexOutOfBoundsException.
        return new IntPair(firsts[row], seconds[row]);
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter progressReporter)
            throws IOException {
        reader.readVersion(VERSION);
        // The count comes first and sizes both arrays; a stream holding 2, 1, 2, 3, 4 after the
        // version yields rows (1,2) and (3,4).
        firsts = new int[reader.readInt32()];
        seconds = new int[firsts.length];
        for(int i=0; i < firsts.length; ++i) {
            // Progress is reported once per row, before that row's two values, matching the one
            // unit per row that getWork returns.
            progressReporter.reportNextOrThrow();
            firsts[i] = reader.readInt32();
            seconds[i] = reader.readInt32();
        }
    }

    @Override
    public int size() {
        return firsts.length;
    }

    @Override
    public void write(ResourceWriter resourceWriter,
            ProgressReporter progressReporter) throws IOException {
        resourceWriter.writeVersion(VERSION);
        resourceWriter.writeInt32(firsts.length);
        for(int i=0; i < firsts.length; ++i) {
            progressReporter.reportNextOrThrow();
            resourceWriter.writeInt32(firsts[i]);
            resourceWriter.writeInt32(seconds[i]);
        }
    }

    @Override
    public long getWork(int read) {
        return read;
    }
}
