/*
 * A filter element for blocked synchronization events. Storage, serialization and equality come
 * from AbstractFilterBySynchronizationEvent; this class only fixes the tag and takes the
 * BlockedEventFilterElement role.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;

public final class FilterByBlockedEvent extends AbstractFilterBySynchronizationEvent implements
        BlockedEventFilterElement {

    private static final String TAG = "filter by blocked event";

    /**
     * Starts with an empty event array.
     */
    public FilterByBlockedEvent() {
        super(new SynchronizationEventId[0]);
    }
    public FilterByBlockedEvent(SynchronizationEventId[] events) {
        super(events);
    }
    /**
     * All reading is done by the superclass.
     */
    public FilterByBlockedEvent(ResourceReader reader) throws IOException {
        super(reader);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
