/*
 * Represents a GC snapshot whose summary properties (totals, first and last gc number, full and
 * concurrent GC ids, gc type) are computed by streaming the snapshot's GC statistic events through
 * a GcStatisticValueIterator, then persisted by write and restored by read. Per-GC lookups either
 * rescan the events (the getGcInfos overloads) or go through a GcStatisticAccessor. That accessor
 * is created lazily via the resource manager, under this snapshot's name plus a
 * CreateGcStatisticAccessor element. The GC-specific fields that follow the base snapshot data
 * (version, properties, trace configuration) must be read in the order write emits them.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.gc.Elements;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshotProperties;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticAccessor;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GcSnapshotImpl extends SnapshotImpl implements GcSnapshot  {

    /**
     * Format version written after the base snapshot data; read accepts 1 up to this value, and
     * anything below 2 makes read recompute the properties from the events.
     */
    private static final int VERSION = 2;

    private final ResourceName resourceName;

    /** lazily initialized */
    private GcSnapshotProperties props;

    private GcTraceConfiguration config;

    /**
     * Set on first use by checkAccessor; stays null for as long as creating it fails.
     */
    private GcStatisticAccessor accessor;

    /**
     * Consumes the stream in a fixed order: id, name, start and end bookmarks, start and end
     * timestamps, virtual flag, parent id, then the GC part's version, properties and trace
     * configuration.
     */
    public static GcSnapshotImpl read(ResourceName resourceName, ResourceReader input, SnapshotStore<Snapshot> snapshotStore, ProgressReporter reporter) throws IOException {
        int id = input.readInt32();
        String name = input.readString();
        Bookmark start = input.getSession().readBookmark(input);
        Bookmark end = input.getSession().readBookmark(input);
        long startTimestamp = input.readInt64();
        long endTimestamp = input.readInt64();
        boolean isVirtual = input.readBoolean();
        int parentId = input.readInt32();
        int version = input.readVersion(1, VERSION);
        GcSnapshotProperties properties = new GcSnapshotProperties(input, version);
        GcTraceConfiguration config = readGcTraceConfig(input);
        GcSnapshotImpl snapshot = new GcSnapshotImpl(id, resourceName, name, input.getSession(), start, end, config,
                startTimestamp, endTimestamp, properties, isVirtual, null);
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(snapshotStore);
        if (version < 2) {
            // Compute enhanced properties with Full/ConcGc time spans
            snapshot.props = null;
            snapshot.computeProperties(reporter);
        }
        return snapshot;
    }

    public GcSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, Bookmark start, Bookmark end, GcTraceConfiguration config,
            long startCollectionTimeStamp, long endCollectionTimeStamp, GcSnapshotProperties properties, boolean isVirtual, GcSnapshot parent) {
        super(SnapshotType.GC_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);
        this.config = config;
        this.resourceName = resourceName;
        this.props = properties;
    }

    /**
     * Starts from properties holding only the given gc type and fills them from the events right
     * away; a failure there is only logged, leaving the properties as far as they got.
     */
    public GcSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, Bookmark startBookmark, Bookmark endBookmark,
            GcTraceConfiguration traceConfiguration, long startTimeStamp, long endTimeStamp,
            GcType gcType, boolean isVirtual, GcSnapshot parent, ProgressReporter reporter) {
        this(id, resourceName, name, session, startBookmark, endBookmark, traceConfiguration, startTimeStamp, endTimeStamp,
                new GcSnapshotProperties(gcType), isVirtual, parent);
        // Compute enhanced properties with Full/ConcGc time spans
        try {
            computeProperties(reporter);
        } catch (IOException ex) {
            Trace.error(ex, "Failed to compute GC snapshot properties");
        }
    }

    @Override
    public ResourceName asResourceName() {
        return resourceName;
    }

    @Override
    public void computeProperties(ProgressReporter reporter) throws IOException {
        if ( props == null ) {
            props = new GcSnapshotProperties( (GcType)null);
        }
        if (!props.isInitial()) { // avoid computation of previously stored snapshots already containing the full GC endtimestamps
            return;
        }
        GcStatisticValueIterator it = new GcStatisticValueIterator(this, asResourceName(), reporter,
                I18n._s("Analyzing the GC events ... (<%> %)"));
        try {
            // Each event is folded into props in read order; an IOException ends the scan and is
            // only logged, so props keep the updates made before it.
            while (it.next()) {
                GcStatistic event = it.getEvent();
                props.update( event );
            }
        } catch (IOException ex) {
            Trace.error(ex, "Failed to analyze the GC events");
        }
    }

    @Override
    public void write(PacketResourceWriter output) throws IOException {
        // Base fields first, then version, properties and trace configuration, in the order read
        // consumes them.
        super.write(output);
        output.writeVersion(VERSION);
        props.write( output );
        writeGcTraceConfig(output);
    }

    @Override
    public GcTraceConfiguration getTraceConfiguration() {
        return config;
    }

    private void writeGcTraceConfig(ResourceWriter output) throws IOException {
    }

    private static GcTraceConfiguration readGcTraceConfig(ResourceReader input) throws IOException {
        GcTraceConfiguration retValue = new GcTraceConfiguration();

        return retValue;
    }

    @Override
    public GcSnapshotProperties getProperties() {
        return props;
    }

    @Override
    public long getDurationTotal() {
        return props.getDurationTotal();
    }

    @Override
    public int getNrOfGcsTotal() {
        return props.getNrOfGcsTotal();
    }

    @Override
    public long getFirstGcId() {
        return props.getFirstGcId();
    }

    @Override
    public long getLastGcId() {
        return props.getLastGcId();
    }

    @Override
    public List<Long> getFullGcIds() {
        return props.getFullGcIds();
    }

    @Override
    public List<Long> getConcGcIds() {
        return props.getConcGcIds();
    }

    @Override
    public GcType getGcType() {
        return props.getGcType();
    }

    @Override
    public GcStatistic getGcInfo(long gcId, ProgressReporter reporter) {
        checkAccessor(reporter);

        return accessor.getGcStatistic(this, gcId);
    }

    @Override
    public GcStatistic[] getGcInfos(long[] gcIds, ProgressReporter reporter) {
        checkAccessor(reporter);

        GcStatistic[] result = new GcStatistic[gcIds.length];

        // Sort the gc ids first
        long[] sortedIds = gcIds.clone();
        Arrays.sort(sortedIds);

        // Initialize the positions
        int[] positions = new int[gcIds.length];
        for (int i = 0; i < gcIds.length; i++) {
            positions[Arrays.binarySearch(sortedIds, gcIds[i])] = i;
        }
        // With no ids nothing can match and sortedIds[0] below would be out of range, so the empty
        // array returns before any events are read.
        if (sortedIds.length == 0) {
            return result;
        }

        try {
            GcStatisticValueIterator it = new GcStatisticValueIterator(this, asResourceName(),
                    reporter,
                    I18n._s("Scanning the GC events ... (<%> %)"));

            // Events and sorted ids are walked together: pos is the next id still wanted, and the
            // loop stops early once every id has been matched.
            int pos = 0;
            long gcToFind = sortedIds[pos];

            while (it.next()) {
                GcStatistic event = it.getEvent();
                if (event != null) {
                    long foundId = event.getGcNr();

                    if ( foundId > gcToFind ) {
                        // Requested ids that were passed without a matching event stay empty
                        while( (foundId) > gcToFind && pos < sortedIds.length ) {
                            result[positions[pos]] = null;
                            pos++;
                            if ( pos == sortedIds.length ) {
                                break;
                            }
                            gcToFind = sortedIds[pos];
                        }
                    }
                    // A match fills the caller's slot and advances to the next wanted id; ids that
                    // never match keep the null the array started with.
                    if (pos < sortedIds.length && foundId == gcToFind) {
                        result[positions[pos]] = event;
                        pos++;

                        if (pos == sortedIds.length) {
                            break;
                        } else {
                            gcToFind = sortedIds[pos];
                        }
                    }
                }
            }
        } catch (OperationCanceledException e) {
            // Ignore
        } catch (IOException e) {
            Trace.error(e, "Failed to analyze the GC events");
        }

        return result;
    }

    @Override
    public GcStatistic[] getGcInfos(long startTimeStamp, long endTimeStamp, ProgressReporter reporter) {
        checkAccessor(reporter);

        ArrayList<GcStatistic> result = new ArrayList<GcStatistic>();

        try {
            GcStatisticValueIterator it = new GcStatisticValueIterator(this, asResourceName(),
                    reporter,
                    I18n._s("Scanning the GC events ... (<%> %)"));

            // Collects events with startTimeStamp <= timestamp <= endTimeStamp; the scan stops at
            // the first event later than endTimeStamp, so events after it are never examined.
            while (it.next()) {
                GcStatistic event = it.getEvent();

                if (event.getTimestamp() > endTimeStamp) {
                    break;
                }

                if (event.getTimestamp() >= startTimeStamp) {
                    result.add(event);
                }
            }
        } catch (OperationCanceledException e) {
            // Ignore
        } catch (IOException e) {
            Trace.error(e, "Failed to analyze the GC events");
        }

        return result.toArray(new GcStatistic[result.size()]);
    }

    @Override
    public GcStatisticAccessor getGcAccessor() {
        // Callers of this method pass no reporter, so a private one is used and finished here.
        ProgressReporter reporter = new ProgressReporter();
        checkAccessor(reporter);
        reporter.finish();

        return accessor;
    }

    /**
     * Only the first successful call sets the accessor; after a failure it stays null and the next
     * call tries again.
     */
    private void checkAccessor(ProgressReporter reporter) {
        if (accessor == null) {
            try {
                accessor = getStatisticAccessor(resourceName, reporter);
            } catch (IOException e) {
                Trace.error(e, "Could not get the GC statistic accessor");
            }
        }
    }

    /**
     * The accessor is named by this snapshot's name plus a CreateGcStatisticAccessor element;
     * GcStatisticAccessorImpl.create strips that element to find the snapshot again.
     */
    private static GcStatisticAccessor getStatisticAccessor(ResourceName name, ProgressReporter reporter) throws IOException {
        ResourceName accessorName = name.addElement(new Elements.CreateGcStatisticAccessor());

        return (GcStatisticAccessor)name.getResourceManager().get(accessorName, reporter);
    }

}
