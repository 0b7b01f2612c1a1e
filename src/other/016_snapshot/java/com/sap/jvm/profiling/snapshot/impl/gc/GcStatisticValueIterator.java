/*
 * Streams a snapshot's packets through its event reader and surfaces only the GC statistic events
 * that pass the filter built from the resource name. The iterator registers itself as the reader's
 * GC event handler: a nextPacket call may deliver a GC statistic to handle, which stores it in
 * currentEvent for nextOrRead to inspect. next repeats nextOrRead until an accepted event or the
 * end of the stream. Progress is reported by packet count, and a false return from the reporter
 * raises OperationCanceledException.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatistic;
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

/**
 * Provides an iterator over the GC statistic events of a snapshot, applying the GC filters
 * contained in the resource name.
 */
public final class GcStatisticValueIterator implements BasicValueIterator<GcStatisticValue>, GcEventHandler {

    private final ProfilingReader reader;

    private GcStatistic currentEvent;

    private final ProgressReporter reporter;

    private ResourceName name;

    private GcFilter gcFilter;

    /**
     * Progress work is set to the reader's packet count before any read, matching the read-packet
     * counts later passed to report.
     */
    public GcStatisticValueIterator(Snapshot snapshot, ResourceName name, ProgressReporter reporter, String message) throws OperationCanceledException {
        this.gcFilter = getGcFilter(name);
        this.name = name;
        this.reader = snapshot.getEventReader(reporter);
        this.reporter = reporter;
        reporter.setWork(message, this.reader.getNrOfPacketsToRead());
        this.reader.registerGcEventHandler(this);
    }

    public GcStatisticValueIterator(ResourceName name, ProgressReporter reporter, String message) throws OperationCanceledException {
        this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), name, reporter, message);
    }

    public GcStatistic getEvent() {
        return currentEvent;
    }

    public long getGcNr() {
        return currentEvent.getGcNr();
    }

    @Override
    public boolean next() throws IOException, OperationCanceledException {
        int result;

        while ((result = nextOrRead()) != 2) {
            if (result == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int nextOrRead() throws IOException {
        // Cleared before each read; only handle sets it, so afterwards it is non-null only if this
        // packet was a GC statistic.
        currentEvent = null;
        try {
            if (reader.nextPacket() != null) {
                if (!reporter.report(reader.getNrOfReadPackets())) {
                    throw new OperationCanceledException();
                }
            } else {
                // The reader is closed at the end of the stream and also when a read fails, before
                // the exception is rethrown.
                reader.close();
                return 2;
            }
        } catch (IOException ex) {
            reader.close();
            throw ex;
        }
        if (currentEvent == null) {
            return 1;
        }
        if (currentEvent == null || appliesGcFilter(currentEvent)) {
            return 0;
        }
        return 1;
    }

    public void handle(EnableGcStatisticResponse response) { }

    public void handle(DisableGcStatisticResponse response) { }

    public void handle(GcStatistic event) {
        this.currentEvent = event;
    }

    private boolean appliesGcFilter(GcStatistic gcInfo) {
        return gcFilter == null || gcFilter.applies(gcInfo);
    }

    @Override
    public GcStatisticValue getValue() {
        return new GcStatisticValue(currentEvent);
    }

    @Override
    public GcStatisticValue getEmptyValue() {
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
     * Combines every GcFilterElement in the name: the first filter is used as is, and each later
     * one narrows a copy, so no element's own filter is changed; null means no filter, and then
     * every event passes.
     */
    public static GcFilter getGcFilter(ResourceName name) {
        GcFilter filter = null;

        for (ResourceNameElement element : name.getElements()) {
            if (element instanceof GcFilterElement) {
                GcFilterElement filterElement = (GcFilterElement) element;
                if (filter == null) {
                    filter = filterElement.getFilter();
                } else {
                    filter = filter.copy();
                    filter.narrow(filterElement.getFilter());
                }
            }
        }

        return filter;
    }
}
