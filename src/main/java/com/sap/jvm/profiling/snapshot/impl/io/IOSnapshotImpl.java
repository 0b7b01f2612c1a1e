package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class IOSnapshotImpl extends SnapshotImpl implements IOSnapshot {

    private ResourceName resourceName;

    private long nrOfReadBytes;
    private long nrOfWrittenBytes;
    private long readDuration;
    private long writeDuration;
    
    private final IOTraceConfiguration config;

    /** Reads a <code>IOSnapshotImpl</code>
     * @param resourceName the <code>ResourceName</code>
     * @param reader
     *            a reader for retrieving the data associated with this
     *            snapshot.
     * @param store
     *            the snapshot store
     * @return the snapshot
     * @throws IOException
     */
    public static IOSnapshotImpl read(ResourceName resourceName, ResourceReader reader, SnapshotStore<Snapshot> store) throws IOException {
        // The field order must mirror write(PacketResourceWriter): the base snapshot fields first,
        // then the four int64 totals, then the thread filter. Any change on one side breaks files
        // written by the other.
        int id = reader.readInt32();
        String name = reader.readString();
        Bookmark start = reader.getSession().readBookmark(reader);
        Bookmark end = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean isVirtual = reader.readBoolean();
        int parentId = reader.readInt32();

        long nrOfReadBytes = reader.readInt64();
        long nrOfWrittenBytes = reader.readInt64();
        long readDuration = reader.readInt64();
        long writeDuration = reader.readInt64();
        IOTraceConfiguration config = readIOTraceConfig(reader);
        
        // The parent is passed as null here. The link is restored afterwards through setParentId,
        // because only the parent's id is stored.
        IOSnapshotImpl snapshot = new IOSnapshotImpl(
                id,
                resourceName,
                name,
                reader.getSession(),
                start,
                end,
                config,
                nrOfReadBytes,
                nrOfWrittenBytes,
                readDuration,
                writeDuration,
                startTimestamp,
                endTimestamp,
                isVirtual,
                null
        );
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);

        return snapshot;
    }
    
    
    
    /** Creates a completely filled basic snapshot. Successive calls to
     * {@link #computeProperties(ProgressReporter)} will not do anything.
     *
     * @param id
     *            the id of the snapshot.
     *
     * @param name
     *            the name of the snapshot
     *
     * @param session
     *            the session which this snapshot belongs to
     *
     * @param start
     *            start bookmark for this snapshot
     *
     * @param end
     *            end bookmark for this snapshot
     * @param startCollectionTimeStamp start vm time of collection
     * @param endCollectionTimeStamp end vm time of collection

     */
    public IOSnapshotImpl(
            int id,
            ResourceName resourceName,
            String name,
            ProfilingSession session,
            Bookmark start,
            Bookmark end,
            IOTraceConfiguration config,
            long nrOfReadBytes,
            long nrOfWrittenBytes,
            long readDuration,
            long writeDuration,
            long startCollectionTimeStamp,
            long endCollectionTimeStamp,
            boolean isVirtual,
            IOSnapshot parent) {
        super(SnapshotType.IO_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);
        this.config = config;
        this.nrOfReadBytes = nrOfReadBytes;
        this.nrOfWrittenBytes = nrOfWrittenBytes;
        this.readDuration = readDuration;
        this.writeDuration = writeDuration;
        
        this.resourceName = resourceName;
    }

    public ResourceName asResourceName() {
        return resourceName;
    }

    public void computeProperties(ProgressReporter reporter) throws IOException {
        // A negative value marks a total as not yet computed. Once all four are non-negative
        // nothing is recomputed, but a single negative value triggers a full rescan of all four.
        if (nrOfReadBytes >= 0 && nrOfWrittenBytes >= 0 && readDuration >= 0 && writeDuration >= 0) {
            return;
        }

        // All totals restart at zero so that a rescan never adds to stale values. If the scan
        // fails, they still end up non-negative.
        nrOfReadBytes = 0;
        nrOfWrittenBytes = 0;
        readDuration = 0;
        writeDuration = 0;

        // This walks every I/O event of this snapshot. It is the expensive path, and it runs only
        // when a stored total was negative.
        IOValueIterator it = new IOValueIterator(this, asResourceName(), reporter, I18n.___2("Analyzing the I/O events ... (<%> %)"));
        try {
            while (it.next()) {
                IOOperations value = it.getValue();
                nrOfReadBytes += value.getReadBytes();
                readDuration += value.getReadTime();
                nrOfWrittenBytes += value.getWrittenBytes();
                writeDuration += value.getWriteTime();
            }
        } catch (IOException ex) {
            // the properties keep the values summed up so far
            Trace.error("Failed to analyze the I/O events", ex);
        }
    }


    /**
     * Before computeProperties, any negative marker value enters these sums unchanged.
     */
    public long getNrOfTransferredBytes() {
        return nrOfReadBytes + nrOfWrittenBytes;
    }

    public long getNrOfWrittenBytes() {
        return nrOfWrittenBytes;
    }

    public long getNrOfReadBytes() {
        return nrOfReadBytes;
    }

    public long getDuration() {
        return readDuration + writeDuration;
    }

    public long getReadDuration() {
        return readDuration;
    }

    public long getWriteDuration() {
        return writeDuration;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.impl.SnapshotImpl#write(com.sap.jvm.profiling.resource.PacketResourceWriter)
     */
    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The totals are written before the thread filter so that read(...) can consume them in
        // the same order.
        super.write(writer);
        
        writer.writeInt64(nrOfReadBytes);
        writer.writeInt64(nrOfWrittenBytes);
        writer.writeInt64(readDuration);
        writer.writeInt64(writeDuration);
        // config must be non-null here. Every snapshot built by read(...) gets a non-null config
        // from readIOTraceConfig.
        writeIOTraceConfig(writer);
    }



    public IOTraceConfiguration getTraceConfiguration() {
        return config;
    }

    /** Writes the IO trace configuration
     * @param writer the writer
     * @throws IOException
     */
    private void writeIOTraceConfig(ResourceWriter writer) throws IOException {
        // current implementation only contains thread filter
        writer.writeNewThreadFilter(config.getThreadFilter());
    }

    /**Reads the IO trace configuration
     * @param reader the reader
     * @return the IO trace configuration
     * @throws IOException
     */
    private static IOTraceConfiguration readIOTraceConfig(ResourceReader reader) throws IOException {
        // Only the thread filter is persisted. All other settings of the returned configuration
        // keep the defaults of a new IOTraceConfiguration.
        ThreadFilter threadFilter = reader.readNewThreadFilter();
        IOTraceConfiguration retValue = new IOTraceConfiguration();
        retValue.setThreadFilter(threadFilter);
        return retValue;
    }

    
}
