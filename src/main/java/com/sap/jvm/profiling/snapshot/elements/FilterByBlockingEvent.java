/*
 * A filter element for blocking synchronization events. Event storage, reading and writing are
 * inherited from AbstractFilterBySynchronizationEvent; this class contributes the tag and the
 * BlockingEventFilterElement role.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;

public final class FilterByBlockingEvent extends AbstractFilterBySynchronizationEvent implements
        BlockingEventFilterElement {

    private static final String TAG = "filter by blocking event";

    /**
     * Starts with an empty event array.
     */
    public FilterByBlockingEvent() {
        super(new SynchronizationEventId[0]);
    }
    public FilterByBlockingEvent(SynchronizationEventId[] events) {
        super(events);
    }
    /**
     * All reading is done by the superclass.
     */
    public FilterByBlockingEvent(ResourceReader reader) throws IOException {
        super(reader);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
