/*
 * Walks a snapshot's event stream and yields one GcStatisticValue for each garbage-collection
 * statistic that passes the filter taken from the resource name. The constructor registers the
 * iterator as GC event handler on the snapshot's reader. After that, each reader.nextPacket() call
 * may push a GcStatistic into currentEvent through handle(GcStatistic). next() repeats
 * nextOrRead() until it finds a matching event or the stream ends. getValue() and getGcNr() read
 * currentEvent, so they are meaningful only after next() has returned true.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.memory.response.DisableGcStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableGcStatisticResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.GcFilterElement;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.impl.resource.BasicValueIterator;

import java.io.IOException;

public final class GcStatisticValueIterator implements BasicValueIterator<GcStatisticValue>, GcEventHandler {

    private final ProfilingReader reader;

    /**
     * Cleared before every read and set only by handle(GcStatistic), so it is non-null only if the
     * latest packet delivered a GC statistic.
     */
    private GcStatistic currentEvent;

    private final ProgressReporter reporter;
    private ResourceName name;
    private GcFilter gcFilter;

    public GcStatisticValueIterator(Snapshot snapshot,
            ResourceName name,
            ProgressReporter reporter,
            String message) throws OperationCanceledException {

        // Null when the name holds no GcFilterElement; appliesGcFilter then lets every statistic
        // pass.
        this.gcFilter = getGcFilter(name);

        this.name = name;

        this.reader = snapshot.getEventReader(reporter);
        this.reporter = reporter;
        // Progress is counted in packets: the total work is the reader's packet count, and
        // nextOrRead reports how many packets have been read so far.
        reporter.setWork(message, this.reader.getNrOfPacketsToRead());

        // Must happen before the first nextPacket(), because handle() is the only path by which
        // currentEvent gets set.
        this.reader.registerGcEventHandler(this);
    }


    public GcStatisticValueIterator(ResourceName name,
            ProgressReporter reporter,
            String message)  throws OperationCanceledException {
        // Looks up the snapshot through the session of the given name, then delegates to the main
        // constructor.
        this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), name, reporter, message);
    }


    public GcStatistic getEvent() {
        return currentEvent;
    }

    @Override
    public long getGcNr() {
        return currentEvent.getGcNr();
    }

    @Override
    public boolean next() throws IOException, OperationCanceledException {

        int result;
        // Codes from nextOrRead: 0 means the current event passes the filter, 1 means a packet was
        // consumed with nothing to yield so reading continues, and 2 means the stream is
        // exhausted.
        while ((result = nextOrRead()) != 2) {
            if (result == 0) return true;
        }
        return false;
    }

    public int nextOrRead() throws IOException {

        // Reset so that a packet which never triggers handle(GcStatistic) leaves it null and is
        // answered with 1.
        currentEvent = null;
        try {
            if (reader.nextPacket() != null) {
                // A false return from the reporter cancels the iteration.
                if (!reporter.report(reader.getNrOfReadPackets())) throw new OperationCanceledException();
                if (currentEvent == null) {
                    return 1;
                }
                if (currentEvent == null || appliesGcFilter(currentEvent)) {
                    return 0;
                }
                else {
                    return 1;
                }
            }
        }
        catch (IOException ex) {
            // The reader is closed before the exception is rethrown, so a failed read does not
            // leave it open.
            reader.close();
            throw ex;
        }
        // A null packet marks the end of the stream.
        reader.close();
        return 2;
    }

    @Override
    public void handle(EnableGcStatisticResponse response) {
        // nothing to do here
    }


    @Override
    public void handle(DisableGcStatisticResponse response) {
        // nothing to do here
    }

    @Override
    public void handle(GcStatistic event) {
        // Runs from within reader.nextPacket(); if one packet delivers several statistics, only
        // the last one is kept.
        currentEvent = event;
    }

    /**
     * Checks if the {@link GcStatistic} is filtered by <code>this</code> {@link GcFilter}
     * @param gcInfo  the {@link GcStatistic} to be checked
     * @return {@code true} iff the {@link GcStatistic} is filtered by <code>this</code> {@link GcFilter}, {@code false} else
     */
    private boolean appliesGcFilter(GcStatistic gcInfo) {
        return (gcFilter == null || gcFilter.applies(gcInfo));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GcStatisticValue getValue() {
        
        // 1 = full GC, 2 = young GC, 3 = concurrent GC
        byte gcType = 2;

        // A full GC takes precedence. Otherwise a concurrent CMS or G1 collection gets 3, and any
        // other collection stays young (2). For example, a non-full CMS collection with
        // isConcurrent() true yields 3.
        if (currentEvent.isFullGc()) {
            gcType  = 1;
        }
        else {
            if (currentEvent.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
                // The cast relies on the reported GC type matching the statistic's subclass.
                GcStatisticConcMarkSweepGc cms = (GcStatisticConcMarkSweepGc)currentEvent;
                if (cms.isConcurrent()) {
                    gcType = 3;
                }
            }
            if (currentEvent.getGcType() == GcType.GARBAGE_FIRST_GC) {
                GcStatisticG1Gc g1gc = (GcStatisticG1Gc) currentEvent;
                if (g1gc.isConcurrent()) {
                    gcType = 3;
                }
            }
        }
        long promotionFailures = 0;
        // Sums the failed-promotion counts of every young-gen promotion failure sub-event; two
        // such events with counts 3 and 5 give 8, and none give 0.
        for (GcEventBase event : currentEvent.getEvents()) {
            if (event instanceof GcEventYoungGenPromotionFailure) {
                promotionFailures += ((GcEventYoungGenPromotionFailure)event).getFailedPromotionsCount();
            }
        }

        return new GcStatisticValue(
            currentEvent.getDuration(),
            currentEvent.getTimestamp(),
            currentEvent.getCause(),
            gcType,
            currentEvent.getBytesInNonPermBeforeGc(),
            currentEvent.getBytesInNonPermAfterGc(),
            currentEvent.getMaxNonPermGenSize(),
            currentEvent.getBytesInPermBeforeGc(),
            currentEvent.getBytesInPermAfterGc(),
            currentEvent.getMaxPermGenSize(),
            promotionFailures
            );
    }

    
    @Override
    public GcStatisticValue getEmptyValue() {
        // Shared constant returned in place of a computed value.
        return GcStatisticValue.EMPTY;
    }

    @Override
    public ProfilingReader getEventReader() {
        return reader;
    }



    @Override
    public ResourceName getResourceName() {
        return name;
    }



    @Override
    public boolean usesEvents() {
        // Values come from the events delivered by reader.
        return true;
    }



    @Override
    public ResourceName getDependent() {
        return null;
    }

    @Override
    public ProgressReporter getReporter() {
        return reporter;
    }


    /**
     * Extracts a {@link GcFilter} from a specified {@link ResourceName}
     *
     * @param name  the {@link ResourceName} that should be searched for a {@link GcFilter}
     * @return  the specified {@link GcFilter} if a {@link GcFilterElement} is found, else null
     */
    public static GcFilter getGcFilter(ResourceName name) {
        // Several filter elements are combined. The first element's filter is used as is, and each
        // later one is applied with narrow() on filter.copy() rather than on the element's own
        // filter.
        GcFilter filter = null;
        for (ResourceNameElement element : name.getElements()) {
            if (element instanceof GcFilterElement) {
                GcFilterElement filterElement = (GcFilterElement) element;
                if (filter == null) {
                    filter = filterElement.getFilter();
                }
                else {
                    filter = filter.copy();
                    filter.narrow(filterElement.getFilter());
                }
            }
        }
        return filter;
    }



}
