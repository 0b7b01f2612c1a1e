package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;

/**
 * A filter resource name element for a blocking synchronization event.
 */
public final class FilterByBlockingEvent extends AbstractFilterBySynchronizationEvent
        implements BlockingEventFilterElement {

    /**
     * The tag of this element.
     */
    private static final String TAG = "filter by blocking event";


    /**
     * Creates a new filter.
     * 
     * @param events
     *            The events to filter.
     */
    public FilterByBlockingEvent(SynchronizationEventId[] events) {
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
    public FilterByBlockingEvent(ResourceReader reader) throws IOException {
        // Reading is left to the base class, the same as in FilterByBlockedEvent.
        super(reader);
    }


    /**
     * This tag is the only thing that separates this element from FilterByBlockedEvent, which has
     * the same content.
     */
    public String getTag() {
        return TAG;
    }

}
