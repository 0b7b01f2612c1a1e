package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.event.GcEventBase;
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
import com.sap.jvm.profiling.snapshot.elements.GcEventTypeFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GcFilterElement;
import com.sap.jvm.profiling.snapshot.filter.GcEventTypeFilter;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.impl.resource.BasicValueIterator;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Iterator for the gc event statistics.
 */
public final class GcEventStatisticValueIterator implements BasicValueIterator<GcEventStatisticValue>, GcEventHandler {

    /**
     * This iterator is also the GC event handler of the reader. While nextPacket() runs, the
     * reader calls handle(GcStatistic), which sets currentStatistic.
     */
    private final ProfilingReader reader;
    private GcStatistic currentStatistic;
    private GcEventBase currentEvent;
    private GcEventId currentEventId;
    private LinkedList<GcEventBase> currentEventsList = new LinkedList<GcEventBase>();
    private LinkedList<GcEventId> currentEventIdsList = new LinkedList<GcEventId>();
    private final ProgressReporter reporter;
    private ResourceName name;
    private GcFilter gcFilter;
    private GcEventTypeFilter gcEventFilter;

    private final List<GcEventStatisticValueElement> valueElements;

    /**
     * Constructs a new GcEventStatisticValueIterator.
     * 
     * @param snapshot the snapshot to be read.
     * @param name the resource name to be written.
     * @param reporter the progress reporter.
     * @throws OperationCanceledException if the operation is canceled.
     */
    public GcEventStatisticValueIterator(final Snapshot snapshot, final ResourceName name,
            final List<GcEventStatisticValueElement> valueElements, final ProgressReporter reporter,
            final String message) throws OperationCanceledException {
        this.valueElements = valueElements;
        gcFilter = getGcFilter(name);
        gcEventFilter = getGcEventFilter(name);
        this.name = name;
        reader = snapshot.getEventReader(reporter);
        this.reporter = reporter;
        // Progress is counted in packets, so the total work is the number of packets to read.
        reporter.setWork(message, reader.getNrOfPacketsToRead());
        // This registration must be in place before the first next(). Without it currentStatistic
        // stays null and every packet is skipped.
        reader.registerGcEventHandler(this);
    }

    /**
     * Constructs a new GcEventStatisticValueIterator.
     * 
     * @param name the resource name to be read.
     * @param reporter the progress reporter.
     * @throws OperationCanceledException if the operation is canceled.
     */
    public GcEventStatisticValueIterator(final ResourceName name,
            final List<GcEventStatisticValueElement> valueElements, final ProgressReporter reporter,
            final String message) throws OperationCanceledException {
        this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), name, valueElements, reporter,
                message);
    }

    /**
     * Returns the current GC event.
     * 
     * @return the gc event.
     */
    public GcEventBase getEvent() {
        return currentEvent;
    }

    /**
     * Returns the current GC statistic.
     * 
     * @return the gc statistic.
     */
    public GcStatistic getStatistic() {
        return currentStatistic;
    }

    /**
     * Returns the gc nr.
     * 
     * @return the gc nr.
     */
    public long getGcNr() {
        // Valid only while a statistic is current, that is, after next() has returned true.
        return currentStatistic.getGcNr();
    }

    /**
     * Returns the id of the current gc event.
     * 
     * @return the id.
     */
    public GcEventId getEventId() {
        return currentEventId;
    }

    /**
     * Moves the cursor to the next element.
     * 
     * @return true if the next element exists, false otherwise.
     * @throws IOException in case an I/O error occurs.
     * @throws OperationCanceledException if the operation is canceled.
     */
    public boolean next() throws IOException, OperationCanceledException {
        // The other events of the last statistic are drained first. The two lists are parallel, so
        // each event is removed together with its id.
        if (!currentEventsList.isEmpty()) {
            currentEvent = currentEventsList.removeFirst();
            currentEventId = currentEventIdsList.removeFirst();
            return true;
        }
        assert currentEventIdsList.isEmpty();

        int result;
        // A result of 1 means a packet was read but nothing passed the filters, so reading
        // continues. A result of 2 means the end was reached.
        while ((result = nextOrRead()) != FINISHED) {
            if (result == VALUE_AVAILABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Performs a next operation on the list. This may also be a read operation.
     * If an element was read, but did not become the next one, 1 is returned, so that another
     * next->reader operation will be necessary.
     * 
     * @return 0 if the element to be read was found, 1 if a read was performed without the next element,
     * and 2 if everything was read.
     * @throws IOException in case of an I/O error.
     */
    public int nextOrRead() throws IOException {
        // Cleared before reading, so a packet that is not a GcStatistic leaves currentStatistic
        // null and is skipped with 1.
        currentStatistic = null;
        currentEvent = null;
        currentEventId = null;
        currentEventsList.clear();
        currentEventIdsList.clear();
        try {
            if (reader.nextPacket() != null) {
                // This will cause an immediate exit if an operation is canceled
                if (!reporter.report(reader.getNrOfReadPackets())) {
                    throw new OperationCanceledException();
                }

                // Apply filters
                if (currentStatistic == null) {
                    return READ_PERFORMED;
                }
                if (!appliesGcFilter(currentStatistic)) {
                    return READ_PERFORMED;
                }
                applyGcEventFilter();
                if (currentEvent != null) {
                    return VALUE_AVAILABLE;
                }
                return READ_PERFORMED;
            }
        } catch (IOException ex) {
            // The reader is closed on an I/O error and at the end, so the iterator cannot go on
            // after returning 2.
            reader.close();
            throw ex;
        }
        reader.close();
        return FINISHED;
    }

    /**
     * Enable and disable responses carry no statistic and are ignored.
     */
    public void handle(EnableGcStatisticResponse enableGcStatisticResponse) {
    }

    public void handle(DisableGcStatisticResponse disableGcStatisticResponse) {
    }

    /**
     * {@inheritDoc}
     */
    public void handle(final GcStatistic durableEvent) {
        currentStatistic = durableEvent;
    }

    /**
     * Checks if the given gcInfo applies to the gc filter.
     * 
     * @param gcInfo the gc information.
     * @return true if it applies to the filter, false otherwise.
     */
    private boolean appliesGcFilter(final GcStatistic gcInfo) {
        return gcFilter == null || gcFilter.applies(gcInfo);
    }

    /**
     * Applies the gc event filter to the gc event list.
     */
    private void applyGcEventFilter() {
        // An id holds the gc number and the position in the statistic's full event array, not the
        // position among the filtered events. If only events 0 and 2 pass, the ids are (n,0) and
        // (n,2).
        GcEventBase[] events = currentStatistic.getEvents();
        for (int i = 0; i < events.length; i++) {
            if (gcEventFilter == null || gcEventFilter.applies(events[i])) {
                currentEventsList.add(events[i]);
                currentEventIdsList.add(new GcEventId(currentStatistic.getGcNr(), i));
            }
        }
        if (!currentEventsList.isEmpty()) {
            currentEvent = currentEventsList.removeFirst();
            currentEventId = currentEventIdsList.removeFirst();
        }
    }

    /**
     * Returns the current data of the gc event statistic.
     * 
     * @return the data.
     */
    public GcEventStatisticValue getValue() {
        // Valid only after next() has returned true. Before that currentEventId is null.
        return new GcEventStatisticValue(valueElements, currentStatistic, currentEventId.getIndex());
    }

    /**
     * Returns an empty gc event statistic value object.
     * @return the created object. 
     */
    public GcEventStatisticValue getEmptyValue() {
        return new GcEventStatisticValue(valueElements);
    }

    public ProfilingReader getEventReader() {
        return reader;
    }

    public ResourceName getResourceName() {
        return name;
    }

    public boolean usesEvents() {
        return true;
    }

    public ResourceName getDependent() {
        return null;
    }

    public ProgressReporter getReporter() {
        return reporter;
    }

    /**
     * Every GcFilterElement in the name takes part. The first filter is used as returned; each
     * later one narrows the result of copy(). With no such element the result is null and every
     * statistic passes.
     */
    public static GcFilter getGcFilter(ResourceName resourceName) {
        GcFilter filter = null;

        for (ResourceNameElement element : resourceName.getElements()) {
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

    /**
     * Combines the filters the same way as getGcFilter. A null result lets every event through.
     */
    public static GcEventTypeFilter getGcEventFilter(ResourceName resourceName) {
        GcEventTypeFilter filter = null;

        for (ResourceNameElement element : resourceName.getElements()) {
            if (element instanceof GcEventTypeFilterElement) {
                GcEventTypeFilterElement filterElement = (GcEventTypeFilterElement) element;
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
