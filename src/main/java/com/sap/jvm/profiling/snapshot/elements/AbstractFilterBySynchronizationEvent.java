/*
 * Wraps a SynchronizationEventFilter so it can serve as a resource name element. The filter is
 * built either from an array of event ids or from a ResourceReader. It is written out as a version
 * number followed by the filter's own data. Equality, hash code and text all come only from the
 * wrapped filter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SynchronizationEventFilter;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;

public abstract class AbstractFilterBySynchronizationEvent implements ResourceNameElement {

  private static final int VERSION = 0;
  private final SynchronizationEventFilter filter;

  public AbstractFilterBySynchronizationEvent(SynchronizationEventId[] events) {
    this.filter = new SynchronizationEventFilter(events);
  }

  public AbstractFilterBySynchronizationEvent(ResourceReader reader) throws IOException {
    // The reader must consume the version that write puts first before the filter reads its own
    // data, so this order has to match write.
    reader.readVersion(VERSION, VERSION);
    this.filter = new SynchronizationEventFilter(reader);
  }

  public SynchronizationEventFilter getFilter() {
    return this.filter;
  }

  @Override
  public boolean equals(Object obj) {
    // Any subclass instance with an equal filter counts as equal, because the check is against
    // this abstract type.
    if (obj instanceof AbstractFilterBySynchronizationEvent) {
      AbstractFilterBySynchronizationEvent other = (AbstractFilterBySynchronizationEvent) obj;
      return other.filter.equals(this.filter);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by synchronization events: "
        + this.filter.toString();
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    // The version goes before the filter data so that the reader constructor can read it back in
    // the same order.
    writer.writeVersion(VERSION);
    this.filter.write(writer);
  }

}
