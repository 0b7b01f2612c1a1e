/*
 * Holds garbage collection event identifiers in a plain array and serializes them as the version,
 * an int32 count, then each id written by its own write method. read rebuilds each id with
 * GcEventId's reader constructor. The progress reporter is called once per element.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;

import java.io.IOException;
import java.util.List;

public class GcEventIdColumn implements SerializableColumn<GcEventId> {
    private static final int VERSION = 0;
    /**
     * No initial value: fromList or read must run before size, get or write, or those calls throw
     * NullPointerException.
     */
    private GcEventId[] ids;
    
    @Override
    public void fromList(List<GcEventId> list) {
        ids = list.toArray(new GcEventId[list.size()]);
    }

    @Override
    public GcEventId get(int index) {
        return ids[index];
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // The stored count sizes a new array, so read replaces any earlier contents.
        ids = new GcEventId[reader.readInt32()];
        for (int i=0; i<ids.length; i++) {
            reporter.reportNextOrThrow();
            ids[i] = new GcEventId(reader);
        }
    }

    @Override
    public int size() {
        return ids.length;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(ids.length);
        for (GcEventId id : ids) {
            reporter.reportNextOrThrow();
            id.write(writer);
        }
    }

    @Override
    public long getWork(int size) {
        // One unit of work per row, matching the reporter calls per element.
        return size;
    }
}
