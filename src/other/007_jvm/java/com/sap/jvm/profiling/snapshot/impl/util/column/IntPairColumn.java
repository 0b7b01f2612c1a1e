/*
 * Holds a list of integer pairs as two parallel int arrays, filled either from a list or from a
 * reader. It writes them as a version, a count, then each pair's first and second value, and read
 * expects the same layout.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.pair.IntPair;

import java.io.IOException;
import java.util.List;

public class IntPairColumn implements SerializableColumn<IntPair> {

    private static final int VERSION = 0;
    private int[] firsts = new int[0];
    /**
     * Starts as the same empty array as firsts. Each fill replaces both with separate arrays of
     * equal length.
     */
    private int[] seconds = firsts;

    @Override
    public void fromList(List<IntPair> list) {
        firsts = new int[list.size()];
        seconds = new int[list.size()];
        for (int i = 0; i < firsts.length; ++i) {
            firsts[i] = list.get(i).getFirst();
            seconds[i] = list.get(i).getSecond();
        }
    }

    @Override
    public IntPair get(int index) {
        return new IntPair(firsts[index], seconds[index]);
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter progressReporter) throws IOException {
        reader.readVersion(VERSION);
        // Both arrays are replaced before the loop. If reportNextOrThrow or a read throws partway,
        // the column keeps the new length, with zeros in the unread rows.
        firsts = new int[reader.readInt32()];
        seconds = new int[firsts.length];
        for (int i = 0; i < firsts.length; ++i) {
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
    public void write(ResourceWriter writer, ProgressReporter progressReporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(firsts.length);
        for (int i = 0; i < firsts.length; ++i) {
            progressReporter.reportNextOrThrow();
            writer.writeInt32(firsts[i]);
            writer.writeInt32(seconds[i]);
        }
    }

    @Override
    public long getWork(int size) {
        // One unit per pair, matching the single progress report per pair in read and write.
        return size;
    }
}
