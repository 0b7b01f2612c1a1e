/*
 * Stores SynchronizationEventId values in an array and persists them as version, count, then each
 * id. Each id writes itself, and read rebuilds it through the id's reader constructor. One
 * progress step is reported before each element in both directions, and read drops earlier
 * contents by allocating a new array of the stored length.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;
import java.util.List;

public class SynchronizationEventIdColumn implements SerializableColumn<SynchronizationEventId> {

    private static final int VERSION = 0;

    /**
     * Has no array until fromList or read assigns one.
     */
    private SynchronizationEventId[] ids;

    public void fromList(List<SynchronizationEventId> list) {
        ids = list.toArray(new SynchronizationEventId[list.size()]);
    }

    public SynchronizationEventId get(int index) {
        return ids[index];
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        ids = new SynchronizationEventId[reader.readInt32()];
        for (int i = 0; i < ids.length; i++) {
            reporter.reportNextOrThrow();
            ids[i] = new SynchronizationEventId(reader);
        }
    }

    public int size() {
        return ids.length;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(ids.length);
        for (SynchronizationEventId id : ids) {
            reporter.reportNextOrThrow();
            id.write(writer);
        }
    }

    @Override
    public long getWork(int size) {
        // One work unit per element for the count passed in.
        return size;
    }
}
