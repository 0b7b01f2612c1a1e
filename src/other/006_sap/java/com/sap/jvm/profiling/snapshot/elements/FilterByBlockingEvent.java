/*
 * Marks a synchronization-event filter as one that filters blocking events, adding only its tag to
 * the shared filter behaviour.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;

public final class FilterByBlockingEvent extends AbstractFilterBySynchronizationEvent implements
    BlockingEventFilterElement {

  private static final String TAG = "filter by blocking event";

  public FilterByBlockingEvent() {
    // With no event ids given, the filter starts from an empty array.
    super(new SynchronizationEventId[0]);
  }

  public FilterByBlockingEvent(SynchronizationEventId[] events) {
    super(events);
  }

  public FilterByBlockingEvent(ResourceReader reader) throws IOException {
    super(reader);
  }

  @Override
  public String getTag() {
    return TAG;
  }

}
