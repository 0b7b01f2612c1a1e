/*
 * Represents a thread dump snapshot that adds a capture time stamp and a thread count to the base
 * snapshot fields. read restores an instance from a resource stream and ends with those two
 * values, which are exactly what write appends after the base fields. computeProperties fills the
 * two values lazily by scanning the thread dump events while they are still unset. getThreadDump
 * re-reads the dump through a fresh iterator on every call instead of caching it.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public class ThreadDumpSnapshotImpl extends SnapshotImpl implements ThreadDumpSnapshot {

    private final ResourceName resourceName;
    private long timeStamp;
    private int numThreads;
    
    /**
     * Fields are consumed strictly in stream order, so any change here must be mirrored in write
     * and in the base serialization. Parent id and store are set after construction because the
     * constructor takes neither of them.
     */
    public static ThreadDumpSnapshotImpl read(final ResourceName resourceName, final ResourceReader reader,
                                               final SnapshotStore<Snapshot> snapshotStore) throws IOException {
        int snapshotId = reader.readInt32();
        String name = reader.readString();
        // Both bookmarks are decoded by the reader's session rather than by the reader itself.
        Bookmark optionsBookmark = reader.getSession().readBookmark(reader);
        Bookmark endBookmark = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean virtualSnapshot = reader.readBoolean();
        int parentId = reader.readInt32();
        long timeStamp = reader.readInt64();
        int numThreads = reader.readInt32();
        
        final ThreadDumpSnapshotImpl snapshot = new ThreadDumpSnapshotImpl(snapshotId, resourceName, name, reader.getSession(),
                optionsBookmark, endBookmark, startTimestamp, endTimestamp, virtualSnapshot,
                timeStamp, numThreads);
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(snapshotStore);

        return snapshot;
    }
    
    public ThreadDumpSnapshotImpl(int a_snapshotId, ResourceName a_resourceName, String name,
                                ProfilingSession profilingSession,
                                Bookmark startBookmark,
                                Bookmark endBookmark,
                                long startCollectionTimeStamp,
                                long endCollectionTimeStamp,
                                boolean a_isVirtualSnapshot,
                                long a_timeStamp,
                                int a_numThread) {
        super(SnapshotType.THREAD_DUMP_SNAPSHOT, a_snapshotId, name, startBookmark, endBookmark, startCollectionTimeStamp, endCollectionTimeStamp,
              profilingSession, a_isVirtualSnapshot, null);
        resourceName = a_resourceName;
        timeStamp = a_timeStamp;
        numThreads = a_numThread;
    }
    
    public ResourceName asResourceName() {
        return resourceName;
    }
    
    public void computeProperties(final ProgressReporter progressReporter) throws IOException {
        // A thread count of zero or less together with a zero time stamp means the properties are
        // still unset. For example, timeStamp 0 and numThreads 0 triggers a scan, while timeStamp
        // 5 and numThreads 0 is left as it is.
        if (numThreads <= 0 && timeStamp == 0) {
            ThreadDumpValueIterator it = new ThreadDumpValueIterator(this, asResourceName(), progressReporter, I18n.___2("Analyzing the thread dump events ... (<%> %)"));
            // A single step is taken only so the iterator's thread dump can be queried; the
            // boolean result of next is not used.
            it.next();
            ThreadDump threadDump = it.getThreadDump();
            if (threadDump != null) {
                timeStamp = threadDump.getTimeStamp();
                numThreads = threadDump.getNumThreads();
            }
            else {
                // On failure both fields keep their unset values, so the condition above still
                // holds and a later call scans again.
                Trace.error("Could not read ThreadDump " + asResourceName());
            }
        }
    }

    /**
     * Writes the time stamp and then the thread count after the base fields, matching the last two
     * reads in read.
     */
    @Override
    public void write(final PacketResourceWriter writer) throws IOException {        
        super.write(writer);
        writer.writeInt64(timeStamp);
        writer.writeInt32(numThreads);
    }

    public long getTimeStamp() {
        return timeStamp;
    }
    public int getNumThreads() {
        return numThreads;
    }
    /**
     * Creates a new iterator and progress reporter on each call, so repeated calls re-read the
     * resource. Cancellation, an I/O error, or an iterator that found no dump all yield null.
     * finish is skipped when next throws.
     */
    public ThreadDump getThreadDump() 
    {
        try {
            ProgressReporter progressReporter = new ProgressReporter();
            ThreadDumpValueIterator it = new ThreadDumpValueIterator(this, asResourceName(), progressReporter, I18n.___2("Analyzing the thread dump events ... (<%> %)"));
            it.next();
            progressReporter.finish();
            return it.getThreadDump();
        }
        catch (OperationCanceledException e) {
            // just return
        }
        catch (IOException e) {
            // just return
        }
        return null;
    }
}
