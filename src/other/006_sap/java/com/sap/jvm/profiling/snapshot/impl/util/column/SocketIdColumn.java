/*
 * Holds SocketId values in an array and serializes them as version, count, then each id through
 * its own write method; read rebuilds each through SocketId's reader constructor. One progress
 * step is reported before each element in both directions.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SocketId;

import java.io.IOException;
import java.util.List;

public class SocketIdColumn implements SerializableColumn<SocketId> {

    private static final int VERSION = 0;

    /**
     * Starts empty so size returns 0 before fromList or read.
     */
    private SocketId[] socketIds = new SocketId[0];

    public void fromList(List<SocketId> list) {
        socketIds = list.toArray(new SocketId[list.size()]);
    }

    public SocketId get(int index) {
        return socketIds[index];
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // The stored count sizes a new array, replacing any earlier contents.
        socketIds = new SocketId[reader.readInt32()];
        for (int i = 0; i < socketIds.length; i++) {
            reporter.reportNextOrThrow();
            socketIds[i] = new SocketId(reader);
        }
    }

    public int size() {
        return socketIds.length;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(socketIds.length);
        for (SocketId socketId : socketIds) {
            reporter.reportNextOrThrow();
            socketId.write(writer);
        }
    }

    @Override
    public long getWork(int size) {
        // One work unit per element for the count given.
        return size;
    }

}
