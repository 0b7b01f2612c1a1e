/*
 * Marks a synchronization-event filter as one that filters blocked events, adding only its tag to
 * the shared filter behaviour.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;

public final class FilterByBlockedEvent extends AbstractFilterBySynchronizationEvent implements
    BlockedEventFilterElement {

  private static final String TAG = "filter by blocked event";

  public FilterByBlockedEvent() {
    // With no event ids given, the filter starts from an empty array.
    super(new SynchronizationEventId[0]);
  }

  public FilterByBlockedEvent(SynchronizationEventId[] events) {
    super(events);
  }

  public FilterByBlockedEvent(ResourceReader reader) throws IOException {
    super(reader);
  }

  @Override
  public String getTag() {
    return TAG;
  }

}
