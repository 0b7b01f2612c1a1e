/*
 * Models a snapshot of a GC history file dump, adding a directory name and an id-to-session key
 * name to the base snapshot data. write stores the base fields and then these two strings, and
 * read rebuilds the snapshot by reading the base fields and then the two strings in that same
 * order, so the two methods must change together. getDump scans the snapshot's event packets on
 * first use and caches the dump it finds. getFileToBeUsedForTheContent turns the stored directory
 * name into a .prf path under the session's temporary area.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.GcHistoryFileDump;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEvent;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;

public class GcHistoryFileDumpSnapshotImpl extends SnapshotImpl implements GcHistoryFileDumpSnapshot {

    private final ResourceName resourceName;

    /**
     * Cache for getDump; it stays null until a dump event is found, so a snapshot without one is
     * rescanned on every call.
     */
    private GcHistoryFileDump gcHistoryContent = null;
    private final String idToSessionKeyName;
    private final String gcHistoryDirectoryName;

    @Override
    public void write(final PacketResourceWriter writer) throws IOException {
        // The two strings are written after the base fields, in the order read expects them after
        // the parent id.
        super.write(writer);
        writer.writeString(gcHistoryDirectoryName);
        writer.writeString(idToSessionKeyName);
    }

    /**
     * Reads in a fixed order that must mirror write. The parent is passed as null and only its id
     * is kept through setParentId; the store is attached last so the snapshot can resolve it
     * later.
     */
    public static GcHistoryFileDumpSnapshotImpl read(ResourceName resourceName, ResourceReader reader,
        SnapshotStore<Snapshot> store) throws IOException {
        int id = reader.readInt32();
        String name = reader.readString();
        Bookmark start = reader.getSession().readBookmark(reader);
        Bookmark end = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean isVirtual = reader.readBoolean();
        int parentId = reader.readInt32();
        String gcHistoryDirectoryName = reader.readString();
        String idToSessionKeyName = reader.readString();
        GcHistoryFileDumpSnapshotImpl snapshot =
            new GcHistoryFileDumpSnapshotImpl(id,
                resourceName,
                name,
                start,
                end,
                startTimestamp,
                endTimestamp,
                reader.getSession(),
                isVirtual,
                null,
                gcHistoryDirectoryName,
                idToSessionKeyName);
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);
        return snapshot;
    }

    /**
     * Takes an already known directory name without touching the file system, which is the path
     * read uses.
     */
    public GcHistoryFileDumpSnapshotImpl(int id, ResourceName resourceName, String name,
        Bookmark start, Bookmark end, long startCollectionTimeStamp, long endColllectionTimeStamp,
        ProfilingSession session, boolean isVirtual, Snapshot parent, String directoryToBeUsed, String idToSessionKeyName) {
        super(SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT,
            id,
            name,
            start,
            end,
            startCollectionTimeStamp,
            endColllectionTimeStamp,
            session,
            isVirtual,
            parent);
        this.resourceName = resourceName;
        this.gcHistoryDirectoryName = directoryToBeUsed;
        this.idToSessionKeyName = idToSessionKeyName;
    }

    /**
     * Computes the directory name from a freshly created temporary directory named after the
     * snapshot, keeping only its last path segment.
     */
    public GcHistoryFileDumpSnapshotImpl(final int id, final ResourceName resourceName, final String name,
        final Bookmark startBookmark, final Bookmark endBookmark, final long startTimeStamp, final long endTimeStamp,
        final ProfilingSession session, final boolean isVirtual, final GcHistoryFileDumpSnapshot parent, String idToSessionKeyName) {
        super(SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT,
            id,
            name,
            startBookmark,
            endBookmark,
            startTimeStamp,
            endTimeStamp,
            session,
            isVirtual,
            parent);
        this.resourceName = resourceName;
        this.idToSessionKeyName = idToSessionKeyName;
        // If creating the directory fails, this placeholder becomes the stored directory name, and
        // later paths point into a directory of that name.
        String dirNameToBeUsed = "NOT_YET_CALCULATED";
        try {
            File gcHistoryRootDirectory = getSession().getResourceManager().createTemporaryDirectory(name);
            dirNameToBeUsed = gcHistoryRootDirectory.getName();
        } catch (IOException e) {
            Trace.warn(e, () -> "Unable to calculate direcotry for the gc history dump of sanpshot:" + name);
            e.printStackTrace();
        }
        this.gcHistoryDirectoryName = dirNameToBeUsed;
    }

    @Override
    public ResourceName asResourceName() {
        return resourceName;
    }

    @Override
    public void computeProperties(final ProgressReporter progressReporter) throws IOException {
    }

    /**
     * Reads every packet to the end without stopping at the first match, so when several dump
     * events exist the last one is kept. A cancel or IOException is only logged, and whatever was
     * found so far is returned, possibly null.
     */
    @Override
    public GcHistoryFileDump getDump() {
        if (gcHistoryContent == null) {
            try {
                final ProgressReporter pr = new ProgressReporter();
                final ProfilingReader profReader = getEventReader(pr);
                ProfilingPacket packet = profReader.nextPacket();
                while (packet != null) {
                    if (packet.getType() == ProfilingPacketType.GC_HISTORY_FILE_DUMP_EVENT) {
                        gcHistoryContent = ((GcHistoryFileDumpEvent)packet).getDumpFile();
                    }
                    packet = profReader.nextPacket();
                }
                // Reached only when the scan completes without an exception.
                pr.finish();
            } catch (OperationCanceledException e) {
                Trace.warn(e, "OperationCanceledException during reading GC file history trace events.");
            } catch (final IOException e) {
                Trace.warn(e, "IOException during reading GC file history trace events.");
            }
        }
        return gcHistoryContent;
    }

    @Override
    public File getFileToBeUsedForTheContent() throws IOException {
        // The temporary directory is created only to learn its parent. For example, with parent
        // /tmp/p, directory name d and snapshot name S, the result is /tmp/p/d/S.prf.
        final File tempDir = getSession().getResourceManager().createTemporaryDirectory("dummy");
        File gcHistoryFile = new File(
            tempDir.getParent() + File.separator + gcHistoryDirectoryName + File.separator + getName() + ".prf");
        return gcHistoryFile;
    }

    @Override
    public String getIdToSessionKeyName() throws IOException {
        return idToSessionKeyName;
    }

}
