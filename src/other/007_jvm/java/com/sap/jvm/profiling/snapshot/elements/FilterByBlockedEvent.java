package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;

/**
 * A filter resource name element for a blocked synchronization event. The filter applies to a monitor
 * snapshot.Thus, all threads blocked on the given synchronization event has to be filtered.
 */
public final class FilterByBlockedEvent extends AbstractFilterBySynchronizationEvent
        implements BlockedEventFilterElement {

    /**
     * The tag of this element.
     */
    private static final String TAG = "filter by blocked event";


    /**
     * Creates a new filter.
     * 
     * @param events
     *            The events to filter.
     */
    public FilterByBlockedEvent(SynchronizationEventId[] events) {
        // The events are kept by AbstractFilterBySynchronizationEvent; this class adds only its
        // tag.
        super(events);
    }


    /**
     * Creates a new filter based on a reader.
     * 
     * @param reader
     *            The reader to use for creating this element.
     * @throws IOException
     *             See {@link IOException}.
     */
    public FilterByBlockedEvent(ResourceReader reader) throws IOException {
        // Reading is left to the base class, the same as in FilterByBlockingEvent.
        super(reader);
    }


    /**
     * Both event filters read and write through the same base class, so this tag is the only thing
     * that tells a blocked filter apart.
     */
    public String getTag() {
        return TAG;
    }

}
