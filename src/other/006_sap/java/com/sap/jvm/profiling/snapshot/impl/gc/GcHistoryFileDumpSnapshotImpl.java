/*
 * Snapshot of a GC history file dump that keeps only a directory name for its dump data and a
 * session key name, and persists both after the base snapshot fields. The dump itself is loaded
 * lazily: getDump scans the snapshot's event packets and caches the dump carried by the GC history
 * file dump event it finds last. getFileToBeUsedForTheContent turns the stored directory name back
 * into a full file path next to the session's temporary directories.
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

/**
 * Implementation of the {@link GcHistoryFileDumpSnapshot} interface.
 */
public class GcHistoryFileDumpSnapshotImpl extends SnapshotImpl implements GcHistoryFileDumpSnapshot {
    private final ResourceName resourceName;
    /**
     * Holds only the simple name of the directory, not a path; getFileToBeUsedForTheContent
     * rebuilds the full location from it.
     */
    private final String gcHistoryDirectoryName;
    /**
     * Set on the first getDump call that reads a dump event; while it stays null, each later
     * getDump call scans the packets again.
     */
    private GcHistoryFileDump gcHistoryContent = null;
    private final String idToSessionKeyName;

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        super.write(writer);
        // These two strings must stay after the base fields and in this order, because read takes
        // them as its last two values.
        writer.writeString(gcHistoryDirectoryName);
        writer.writeString(idToSessionKeyName);
    }

    /**
     * Reads the {@link GcHistoryFileDumpSnapshotImpl} from a read resources.
     * 
     * @param resourceName to store snapshot within.
     * @param reader to read from.
     * @param store to read from.
     * @return the created {@link GcHistoryFileDumpSnapshotImpl} object.
     * @throws IOException in case of an I/O error.
     */
    public static GcHistoryFileDumpSnapshotImpl read(ResourceName resourceName, ResourceReader reader,
            SnapshotStore<Snapshot> store) throws IOException {
        final int id = reader.readInt32();
        final String name = reader.readString();
        final Bookmark start = reader.getSession().readBookmark(reader);
        final Bookmark end = reader.getSession().readBookmark(reader);
        final long startTimestamp = reader.readInt64();
        final long endTimestamp = reader.readInt64();
        final boolean isVirtual = reader.readBoolean();
        final int parentId = reader.readInt32();
        final String gcHistoryDirectoryName = reader.readString();
        final String idToSessionKeyName = reader.readString();
        // No parent object is passed here; only the parent id read above is restored through
        // setParentId, and the store is attached before the snapshot is returned.
        GcHistoryFileDumpSnapshotImpl snapshot = new GcHistoryFileDumpSnapshotImpl(id, resourceName, name, start, end,
                startTimestamp, endTimestamp, reader.getSession(), isVirtual, null, gcHistoryDirectoryName,
                idToSessionKeyName);
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);

        return snapshot;
    }

    /**
     * Constructs a snapshot using the given directory for the gc history data.
     */
    public GcHistoryFileDumpSnapshotImpl(int id, ResourceName resourceName, String name, Bookmark start, Bookmark end,
            long startCollectionTimeStamp, long endCollectionTimeStamp, ProfilingSession session, boolean isVirtual,
            Snapshot parent, String directoryToBeUsed, String idToSessionKeyName) {
        super(SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT, id, name, start, end, startCollectionTimeStamp,
                endCollectionTimeStamp, session, isVirtual, parent);
        this.resourceName = resourceName;
        this.gcHistoryDirectoryName = directoryToBeUsed;
        this.idToSessionKeyName = idToSessionKeyName;
    }

    /**
     * Constructs a snapshot with a newly created temporary directory for the gc history data.
     */
    public GcHistoryFileDumpSnapshotImpl(int id, ResourceName resourceName, String name, Bookmark startBookmark,
            Bookmark endBookmark, long startTimeStamp, long endTimeStamp, ProfilingSession session, boolean isVirtual,
            GcHistoryFileDumpSnapshot parent, String idToSessionKeyName) {
        super(SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT, id, name, startBookmark, endBookmark, startTimeStamp,
                endTimeStamp, session, isVirtual, parent);
        this.resourceName = resourceName;
        this.idToSessionKeyName = idToSessionKeyName;
        // Kept as the directory name if creating the temporary directory fails; that failure is
        // only traced, so construction still completes.
        String dirName = "NOT_YET_CALCULATED";
        try {
            // create a temporary directory
            final File tempDir = getSession().getResourceManager().createTemporaryDirectory(name);
            // Only the name of the new directory is stored, so a directory created as
            // "/tmp/p/run1" is remembered as "run1".
            dirName = tempDir.getName();
        } catch (IOException e) {
            Trace.warn("Unable to calculate direcotry for the gc history dump of sanpshot:" + name, e);
            e.printStackTrace();
        }
        this.gcHistoryDirectoryName = dirName;
    }

    public ResourceName asResourceName() {
        return resourceName;
    }

    public void computeProperties(ProgressReporter reporter) throws IOException {
        // nothing to compute
    }

    public GcHistoryFileDump getDump() {
        if (gcHistoryContent == null) {
            try {
                ProgressReporter reporter = new ProgressReporter();
                ProfilingReader profReader = getEventReader(reporter);

                ProfilingPacket np;
                // Reads every packet up to the end of the stream, so when several dump events
                // occur, the one read last is kept.
                for (np = profReader.nextPacket(); np != null; np = profReader.nextPacket()) {
                    if (np.getType() == ProfilingPacketType.GC_HISTORY_FILE_DUMP_EVENT) {
                        gcHistoryContent = ((GcHistoryFileDumpEvent) (GcHistoryFileDumpEvent) np).getDumpFile();
                    }
                }
                reporter.finish();
            } catch (OperationCanceledException e) {
                // Cancellation and I/O errors are only traced; the method then returns whatever
                // dump was found before the failure, which may still be null.
                Trace.warn("OperationCanceledException during reading GC file history trace events." , e);
                // we simply stop the loop if the operation was canceled...
            }catch (IOException e) {
                Trace.warn("IOException during reading GC file history trace events." , e);
            }
        }
        return gcHistoryContent;
    }

    public File getFileToBeUsedForTheContent() throws IOException {
        // first of all we create a dummy directory to get the folder to create the matching folder for the gc history data
        File tempDir = getSession().getResourceManager().createTemporaryDirectory("dummy");
        return new File(tempDir.getParent() + File.separator + gcHistoryDirectoryName + File.separator + getName()
                + ".prf");
    }

    /**
     * Returns the key name given to the constructor, or the one restored by read from the
     * persisted snapshot.
     */
    public String getIdToSessionKeyName() throws IOException {
        return idToSessionKeyName;
    }
}
