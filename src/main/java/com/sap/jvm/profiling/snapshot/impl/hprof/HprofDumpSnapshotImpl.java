/*
 * Represents a heap-dump snapshot: the common snapshot data plus the resource name it was loaded
 * from and a set of dump properties. read consumes a fixed sequence of fields from a
 * ResourceReader and builds the object. It then attaches the parent id and the snapshot store,
 * which the constructor does not take. write emits the base snapshot data and then the properties,
 * so the properties are the last thing read and the last thing written.
 */
package com.sap.jvm.profiling.snapshot.impl.hprof;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;

import java.io.IOException;

public class HprofDumpSnapshotImpl extends SnapshotImpl implements HprofDumpSnapshot {
    private final ResourceName resourceName;
    private final HprofDumpProperties properties;

    /**
     * Fields are consumed in a fixed order: id, name, start and end bookmark, start and end
     * timestamps, virtual flag, parent id, then properties. Each call advances the reader, so
     * reordering any step shifts every later field.
     */
    public static HprofDumpSnapshotImpl read(ResourceName resourceName, ResourceReader reader,
            SnapshotStore<Snapshot> store) throws IOException {
        int id = reader.readInt32();
        String name = reader.readString();
        // Bookmarks are decoded by the reader's own session rather than by the reader directly.
        // The same session is passed to the constructor.
        Bookmark start = reader.getSession().readBookmark(reader);
        Bookmark end = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean isVirtual = reader.readBoolean();
        int parentId = reader.readInt32();
        // The properties are built from the remaining stream. This matches write, which appends
        // them after the base data.
        HprofDumpProperties properties = new HprofDumpProperties(reader);
        HprofDumpSnapshotImpl snapshot = new HprofDumpSnapshotImpl(id, resourceName, name, reader.getSession(), start,
                end, properties, startTimestamp, endTimestamp, isVirtual);
        // Parent id and store are set only after construction because the constructor has no
        // parameters for them.
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);
        return snapshot;
    }

    public HprofDumpSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session,
            Bookmark start, Bookmark end, HprofDumpProperties properties, long startCollectionTimeStamp,
            long endCollectionTimeStamp, boolean isVirtual) {
        // The snapshot type is fixed to HPROF_DUMP_SNAPSHOT, and null is passed as the last
        // base-class argument.
        super(SnapshotType.HPROF_DUMP_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp,
                session, isVirtual, null);
        this.properties = properties;
        this.resourceName = resourceName;
    }

    public ResourceName asResourceName() {
        return this.resourceName;
    }

    /**
     * No work is done here: the properties are already supplied through the constructor or read.
     */
    public void computeProperties(ProgressReporter reporter) throws IOException {
        // do nothing
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // Base data must be written before the properties so that read, which takes properties
        // last, can parse the stream back.
        super.write(writer);
        this.properties.write(writer);
    }

    public HprofDumpProperties getProperties() {
        return this.properties;
    }

}
