/*
 * Holds per-snapshot GC aggregates: total and maximum duration and count for full, young and
 * concurrent collections, the lowest and highest GC number seen, and the numbers of each full and
 * concurrent GC. A snapshot gets these values in one of two ways: read() restores them from a
 * resource in the order write() emits them, or the second constructor fills them by scanning the
 * snapshot's GC events through GcStatisticValueIterator in computeProperties. Both getGcInfos
 * methods rescan the same events on demand, looking them up by GC number or by timestamp range.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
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
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements the gc snapshot.
 */
public class GcSnapshotImpl extends SnapshotImpl implements GcSnapshot {

    /**
     * Written by write() at the start of this class's own block; read() checks it there with
     * readVersion(1, 1).
     */
    private static final int VERSION = 1;

    private final ResourceName  resourceName;
    private GcType gcType;
    private long durationFull;
    private long durationYoung;
    private long durationConc;
    private long maxDurationFull;
    private long maxDurationYoung;
    private long maxDurationConc;
    private int nrGcsFull;
    private int nrGcsYoung;
    private int nrGcsConc;
    /**
     * Seeded with Long.MAX_VALUE so the first Math.min in computeProperties takes the first GC
     * number seen; lastGcId starts at 0 for the matching Math.max.
     */
    private long firstGcId = Long.MAX_VALUE;
    private long lastGcId;
    /**
     * One entry per full GC, in scan order. write() stores these entries without a length prefix,
     * so read() takes the number of entries from nrGcsFull; the same holds for concGcIds with
     * nrGcsConc.
     */
    private List<Long> fullGcIds;
    private List<Long> concGcIds;
    private GcTraceConfiguration config;

    /**
     * Reads a {@link Snapshot}.
     * 
     * @param resourceName
     *            The resource name of the snapshot
     * @param reader
     *            The reader to read the snapshot from
     * @param store
     *            The snapshot store this {@link Snapshot} will be added to
     * @return The read snapshot
     * @throws IOException
     *             if an I/O exception occurred
     */
    public static GcSnapshotImpl read(ResourceName resourceName, ResourceReader reader, SnapshotStore<Snapshot> store) throws IOException {
        // The common snapshot fields come first, up to parentId; this class's versioned block
        // starts at readVersion.
        int id = reader.readInt32();
        String name = reader.readString();
        Bookmark start = reader.getSession().readBookmark(reader);
        Bookmark end = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean isVirtual = reader.readBoolean();
        int parentId = reader.readInt32();
        reader.readVersion(1, 1);
        long durationFull = reader.readInt64();
        long durationYoung = reader.readInt64();
        long durationConc = reader.readInt64();
        long maxDurationFull = reader.readInt64();
        long maxDurationYoung = reader.readInt64();
        long maxDurationConc = reader.readInt64();
        int nrOfGcsFull = reader.readInt32();
        int nrOfGcsYoung = reader.readInt32();
        int nrOfGcsConc = reader.readInt32();
        long firstGcId = reader.readInt64();
        long lastGcId = reader.readInt64();
        GcType gcType = null;
        // The GC type ordinal exists in the stream only when at least one GC was counted, as
        // write() emits it under the same condition; with all three counts at 0, gcType stays
        // null.
        if (nrOfGcsFull + nrOfGcsYoung + nrOfGcsConc > 0) {
            gcType = GcType.values()[reader.readInt32()];
        }
        // Each list's length comes from its count, since the stream has no separate length for the
        // ids.
        ArrayList<Long> fullGCs = new ArrayList<Long>(nrOfGcsFull);
        for (int i = 0; i < nrOfGcsFull; i++) {
            fullGCs.add(Long.valueOf(reader.readInt64()));
        }
        ArrayList<Long> concGCs = new ArrayList<Long>(nrOfGcsConc);
        for (int i = 0; i < nrOfGcsConc; i++) {
            concGCs.add(Long.valueOf(reader.readInt64()));
        }
        // Consumes no bytes and returns a default configuration, matching writeGcTraceConfig,
        // which writes nothing.
        GcTraceConfiguration config = readGcTraceConfig(reader);
        GcSnapshotImpl snapshot = new GcSnapshotImpl(id, resourceName, name, reader.getSession(), start, end, config, startTimestamp, endTimestamp,
                gcType, durationFull, durationYoung, durationConc, maxDurationFull, maxDurationYoung, maxDurationConc, nrOfGcsFull, nrOfGcsYoung,
                nrOfGcsConc, firstGcId, lastGcId, fullGCs, concGCs, isVirtual, null);
        // The parent object is passed as null, so only its id is kept; the store is attached after
        // construction.
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);
        return snapshot;
    }

    

    /**
     * Constructs an object locally.
     * 
     * @param id
     *            {@link Snapshot#getId()}
     * @param resourceName
     *            The {@link ResourceName}
     * @param name
     *            {@link Snapshot#getName()}
     * @param session
     *            The profiling session
     * @param start
     *            {@link Snapshot#getStartBookmark()}
     * @param end
     *            {@link Snapshot#getEndBookmark()}
     * @param config
     *            The trace configuration
     * @param startCollectionTimeStamp
     *            {@link Snapshot#getStartCollectionTimeStamp()}
     * @param endCollectionTimeStamp
     *            {@link Snapshot#getEndCollectionTimeStamp()}
     * @param gcType
     *            {@link #getGcType()}
     * @param durationFull
     *            {@link #getDurationFull()}
     * @param durationYoung
     *            {@link #getDurationYoung()}
     * @param durationConc
     *            {@link #getDurationConc()}
     * @param maxDurationFull
     *            {@link #getMaxDurationFull()}
     * @param maxDurationYoung
     *            {@link #getMaxDurationYoung()}
     * @param maxDurationConc
     *            {@link #getMaxDurationConc()}
     * @param nrGcsFull
     *            {@link #getNrOfGcsFull()}
     * @param nrGcsYoung
     *            {@link #getNrOfGcsYoung()}
     * @param nrGcsConc
     *            {@link #getNrOfGcsConc()}
     * @param firstGcId
     *            {@link #getFirstGcId()}
     * @param lastGcId
     *            {@link #getLastGcId()}
     * @param fullGcIds
     *            {@link #getFullGcIds()}
     * @param concGcIds
     *            {@link #getConcGcIds()}
     * @param isVirtual
     *            {@link Snapshot#isVirtual()}
     * @param parent
     *            {@link Snapshot#getParent()}
     */
    public GcSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, Bookmark start, Bookmark end,
            GcTraceConfiguration config, long startCollectionTimeStamp, long endCollectionTimeStamp, GcType gcType, long durationFull, long durationYoung,
            long durationConc, long maxDurationFull, long maxDurationYoung, long maxDurationConc, int nrGcsFull, int nrGcsYoung, int nrGcsConc,
            long firstGcId, long lastGcId, List<Long> fullGcIds, List<Long> concGcIds, boolean isVirtual, GcSnapshot parent) {
        super(SnapshotType.GC_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);

        this.config = config;
        this.resourceName = resourceName;
        this.gcType = gcType;
        this.durationFull = durationFull;
        this.durationYoung = durationYoung;
        this.durationConc = durationConc;
        this.maxDurationFull = maxDurationFull;
        this.maxDurationYoung = maxDurationYoung;
        this.maxDurationConc = maxDurationConc;
        this.nrGcsFull = nrGcsFull;
        this.nrGcsYoung = nrGcsYoung;
        this.nrGcsConc = nrGcsConc;
        this.firstGcId = firstGcId;
        this.lastGcId = lastGcId;
        // Copies the lists, so appends in computeProperties never reach the caller's list and also
        // work when the caller passes the immutable Collections.emptyList().
        this.fullGcIds = new ArrayList<Long>(fullGcIds);
        this.concGcIds = new ArrayList<Long>(concGcIds);
    }

    /**
     * Constructs an object locally.
     * 
     * @param id
     *            {@link Snapshot#getId()}
     * @param resourceName
     *            The {@link ResourceName}
     * @param name
     *            {@link Snapshot#getName()}
     * @param session
     *            The profiling session
     * @param startBookmark
     *            {@link Snapshot#getStartBookmark()}
     * @param endBookmark
     *            {@link Snapshot#getEndBookmark()}
     * @param traceConfiguration
     *            The trace configuration
     * @param startTimeStamp
     *            {@link Snapshot#getStartCollectionTimeStamp()}
     * @param endTimeStamp
     *            {@link Snapshot#getEndCollectionTimeStamp()}
     * @param gcType
     *            {@link #getGcType()}
     * @param isVirtual
     *            {@link Snapshot#isVirtual()}
     * @param parent
     *            {@link Snapshot#getParent()}
     */
    public GcSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session, Bookmark startBookmark, Bookmark endBookmark,
            GcTraceConfiguration traceConfiguration, long startTimeStamp, long endTimeStamp, GcType gcType, boolean isVirtual, GcSnapshot parent,
            ProgressReporter reporter) {
        // The -1 durations and counts mark the properties as not yet computed; firstGcId
        // Long.MAX_VALUE and lastGcId 0 are the seeds for min/max. Properties are then computed at
        // once, and an IOException is only logged, so construction still succeeds.
        this(id, resourceName, name, session, startBookmark, endBookmark, traceConfiguration, startTimeStamp, endTimeStamp, gcType, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, Long.MAX_VALUE, 0L, Collections.<Long> emptyList(), Collections.<Long> emptyList(), isVirtual, parent);
        try {
            computeProperties(reporter);
        } catch (IOException ex) {
            Trace.error("Failed to compute GC snapshot properties", ex);
        }
    }

    public ResourceName asResourceName() {
        return resourceName;
    }

    /**
     * Updates the snapshot properties from cached GC infos.
     * 
     * @param reporter
     *            The progress reporter
     * @throws IOException
     *             On errors
     */
    public void computeProperties(ProgressReporter reporter) throws IOException {
        // Sentinel check: with the -1 values from the second constructor, getDurationTotal() is -3
        // and the scan runs; values restored by read() are normally non-negative and return here.
        if (getDurationTotal() >= 0 && getNrOfGcsTotal() >= 0) {
            // properties already initialized
            return;
        }
        // Accumulators start from zero because the update helpers add to them; gcType is cleared
        // so the first event decides it.
        durationConc = durationYoung = durationFull = 0;
        maxDurationConc = maxDurationYoung = maxDurationFull = 0;
        nrGcsConc = nrGcsYoung = nrGcsFull = 0;
        gcType = null;
        GcStatisticValueIterator it = new GcStatisticValueIterator(this, asResourceName(), reporter, I18n.___2("Analyzing the GC events ... (<%> %)"));
        try {
            while (it.next()) {
                GcStatistic event = it.getEvent();
                if (event != null) {
                    if (gcType == null) {
                        gcType = event.getGcType();
                    } else {
                        // Every event of one snapshot is expected to share a single GC type; this
                        // is checked only when assertions are enabled.
                        assert gcType == event.getGcType();
                    }
                    long gcId = event.getGcNr();
                    firstGcId = Math.min(firstGcId, gcId);
                    lastGcId = Math.max(lastGcId, gcId);
                    // Classification order matters: a full GC counts as full even when concurrent;
                    // CMS and G1 events flagged concurrent count as concurrent (the casts rely on
                    // the type check just before them); every other event counts as young.
                    if (event.isFullGc()) {
                        updateFull(event.getDuration());
                        fullGcIds.add(gcId);
                    } else if (event.getGcType() == GcType.CONC_MARK_SWEEP_GC
                            && ((GcStatisticConcMarkSweepGc) event).isConcurrent()) {
                        GcStatisticConcMarkSweepGc cms = (GcStatisticConcMarkSweepGc) event;
                        updateConc(cms.getDuration(), cms.getMaxStopTheWorldDuration());
                        concGcIds.add(gcId);
                    } else if (event.getGcType() == GcType.GARBAGE_FIRST_GC && ((GcStatisticG1Gc) event).isConcurrent()) {
                        GcStatisticG1Gc g1gc = (GcStatisticG1Gc) event;
                        updateConc(g1gc.getDuration(), g1gc.getMaxStopTheWorldDuration());
                        concGcIds.add(gcId);
                    } else {
                        updateYoung(event.getDuration());
                    }
                }
            }
        } catch (IOException ex) {
            // A failure mid-scan is logged, and the fields keep whatever was accumulated up to
            // that event.
            Trace.error("Failed to analyze the GC events", ex);
        }
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The superclass fields go first; read() consumes them in that same order before
        // readVersion.
        super.write(writer);

        writer.writeVersion(VERSION);
        writer.writeInt64(durationFull);
        writer.writeInt64(durationYoung);
        writer.writeInt64(durationConc);
        writer.writeInt64(maxDurationFull);
        writer.writeInt64(maxDurationYoung);
        writer.writeInt64(maxDurationConc);
        writer.writeInt32(nrGcsFull);
        writer.writeInt32(nrGcsYoung);
        writer.writeInt32(nrGcsConc);
        writer.writeInt64(firstGcId);
        writer.writeInt64(lastGcId);
        // gcType is written only when it can be non-null, which means after at least one counted
        // GC; read() applies the same condition.
        if (getNrOfGcsTotal() > 0) {
            writer.writeInt32(gcType.ordinal());
        }
        // No count precedes the ids; read() relies on nrGcsFull and nrGcsConc, written above, to
        // know how many to read back.
        for (Long fullGc : fullGcIds) {
            writer.writeInt64(fullGc.longValue());
        }
        for (Long concGc : concGcIds) {
            writer.writeInt64(concGc.longValue());
        }
        writeGcTraceConfig(writer);
    }

    public GcTraceConfiguration getTraceConfiguration() {
        return config;
    }

    /**
     * Writes no bytes; readGcTraceConfig reads none in turn, so the two must change together.
     */
    private void writeGcTraceConfig(ResourceWriter writer) throws IOException {
        // nothing to do for now
    }

    private static GcTraceConfiguration readGcTraceConfig(ResourceReader reader) throws IOException {
        GcTraceConfiguration retValue = new GcTraceConfiguration();

        // nothing to do for now
        return retValue;
    }

    public long getDurationFull() {
        return durationFull;
    }

    public long getDurationYoung() {
        return durationYoung;
    }

    public long getDurationConc() {
        return durationConc;
    }

    /**
     * Returns -3 while the constructor sentinels are still in place, which computeProperties
     * treats as not computed.
     */
    public long getDurationTotal() {
        return durationFull + durationYoung + durationConc;
    }

    public long getMaxDurationTotal() {
        // For concurrent GCs the maximum is the longest stop-the-world pause, not the longest
        // cycle, as set in updateConc.
        return Math.max(maxDurationFull, Math.max(maxDurationYoung, maxDurationConc));
    }

    public long getMaxDurationFull() {
        return maxDurationFull;
    }

    public long getMaxDurationYoung() {
        return maxDurationYoung;
    }

    public long getMaxDurationConc() {
        return maxDurationConc;
    }

    public int getNrOfGcsFull() {
        return nrGcsFull;
    }

    public int getNrOfGcsYoung() {
        return nrGcsYoung;
    }

    public int getNrOfGcsConc() {
        return nrGcsConc;
    }

    public int getNrOfGcsTotal() {
        return nrGcsFull + nrGcsYoung + nrGcsConc;
    }

    public long getFirstGcId() {
        return firstGcId;
    }

    public long getLastGcId() {
        return lastGcId;
    }

    public List<Long> getFullGcIds() {
        // Read-only views over the internal lists, so callers cannot change what write() will
        // store.
        return Collections.unmodifiableList(fullGcIds);
    }

    public List<Long> getConcGcIds() {
        return Collections.unmodifiableList(concGcIds);
    }

    public GcType getGcType() {
        return this.gcType;
    }

    private void updateFull(long durationToAdd) {
        ++nrGcsFull;
        durationFull += durationToAdd;
        maxDurationFull = Math.max(maxDurationFull, durationToAdd);
    }

    private void updateYoung(long durationToAdd) {
        ++nrGcsYoung;
        durationYoung += durationToAdd;
        maxDurationYoung = Math.max(maxDurationYoung, durationToAdd);
    }

    /**
     * The whole cycle time adds to the total, but only the pause feeds the maximum: a cycle of 500
     * with a max pause of 20 adds 500 to durationConc and raises maxDurationConc to at least 20.
     */
    private void updateConc(long durationToAdd, long maxPause) {
        ++nrGcsConc;
        durationConc += durationToAdd;
        maxDurationConc = Math.max(maxDurationConc, maxPause);
    }

    public GcStatistic[] getGcInfos(long[] gcIds, ProgressReporter reporter) {

        // Result slots line up with gcIds; ids not found stay null. Empty gcIds give an empty
        // result without a scan.
        GcStatistic[] result = new GcStatistic[gcIds.length];
        // Sort the IDs
        long[] sortedIds = gcIds.clone();
        // The ids are sorted so one forward pass over the events can match them all; positions
        // then maps each sorted index back to the caller's slot. For gcIds {7, 3, 5}: sorted {3,
        // 5, 7}, positions {1, 2, 0}.
        Arrays.sort(sortedIds);
        // Create a mapping of the positions
        int[] positions = new int[gcIds.length];
        for (int i = 0; i < gcIds.length; i++) {
            positions[Arrays.binarySearch(sortedIds, gcIds[i])] = i;
        }
        if (sortedIds.length == 0) {
            return result;
        }

        try {
            GcStatisticValueIterator it = new GcStatisticValueIterator(this, asResourceName(), reporter, I18n.___2("Scanning the GC events ... (<%> %)"));
            // Merge walk over the events, which relies on them arriving in ascending GC number;
            // pos is the next wanted id in sortedIds.
            int pos = 0;
            long gcToFind = sortedIds[pos];
            while (it.next()) {
                GcStatistic event = it.getEvent();
                if (event != null) {
                    long foundId = event.getGcNr();
                    // Wanted ids smaller than the current event's number can no longer appear, so
                    // they are skipped and their slots stay null. With wanted {3, 5} and event 4,
                    // id 3 is passed over and id 5 becomes the target.
                    if (foundId != gcToFind) {

                        // Check if the interested ID is already too far
                        while (foundId > gcToFind && pos < sortedIds.length) {
                            // Mark the event as absent
                            result[positions[pos]] = null;
                            // Move to the next interested ID
                            if (++pos == sortedIds.length) {
                                break;
                            }
                            gcToFind = sortedIds[pos];
                        }

                    }
                    // On a match the event fills the caller's slot; the scan ends early once the
                    // last wanted id is found.
                    if (pos < sortedIds.length && foundId == gcToFind) {
                        result[positions[pos]] = event;
                        if (++pos == sortedIds.length) {
                            return result;
                        }
                        gcToFind = sortedIds[pos];
                    }
                }
            }
        } catch (OperationCanceledException ex) {
            // ignore this
        } catch (IOException ex) {
            // On cancellation or an I/O failure the slots filled so far are returned and the rest
            // stay null.
            Trace.error("Failed to analyze the GC events", ex);
        }
        return result;
    }

    public GcStatistic[] getGcInfos(long startTimeStamp, long endTimeStamp, ProgressReporter reporter) {
        ArrayList<GcStatistic> result = new ArrayList<GcStatistic>();
        try {
            GcStatisticValueIterator it = new GcStatisticValueIterator(this, asResourceName(), reporter, I18n.___2("Scanning the GC events ... (<%> %)"));
            while (it.next()) {
                GcStatistic event = it.getEvent();
                // Both bounds are inclusive, and the loop stops at the first event past
                // endTimeStamp, which relies on events arriving in timestamp order; a cancellation
                // or I/O failure returns what was collected so far.
                if (event.getTimestamp() > endTimeStamp) {
                    break;
                } else if (event.getTimestamp() >= startTimeStamp) {
                    result.add(event);
                }
            }

        } catch (OperationCanceledException ex) {
            // ignore this
        } catch (IOException ex) {
            Trace.error("Failed to analyze the GC events", ex);
        }
        return result.toArray(new GcStatistic[result.size()]);
    }

}
