/*
 * Base for resource name elements that filter by synchronization events, wrapping a
 * SynchronizationEventFilter. The filter is built from event ids or read from a resource.
 * Serialization is a version number followed by the filter's own data, read back in that order.
 * Equality and hash depend only on the filter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SynchronizationEventFilter;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;

abstract public class AbstractFilterBySynchronizationEvent implements ResourceNameElement{

  
  private static final int VERSION = 0;
  
  private final SynchronizationEventFilter filter;

  
  public AbstractFilterBySynchronizationEvent(SynchronizationEventId[] events){
    this.filter = new SynchronizationEventFilter(events);
  }
  
  public AbstractFilterBySynchronizationEvent(ResourceReader reader) throws IOException {
    reader.readVersion(VERSION,VERSION);
    filter = new SynchronizationEventFilter(reader);
  }
  
  
  public SynchronizationEventFilter getFilter(){
    return filter;
  }
  
  @Override
  public boolean equals(Object obj) {
    // Any subclass instance with an equal filter compares equal, since the concrete class is not
    // checked.
    if (obj instanceof AbstractFilterBySynchronizationEvent){
      AbstractFilterBySynchronizationEvent other = (AbstractFilterBySynchronizationEvent) obj;
      return other.filter.equals(this.filter);
    }
    else{
      return false;
    }
  }

  @Override
  public int hashCode() {
    return filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by synchronization events: " + filter.toString();
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    filter.write(writer);
  }

}
