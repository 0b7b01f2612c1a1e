/*
 * Resource name element that supplies a SynchronizationEventFilter to serve as the blocked-event
 * filter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.SynchronizationEventFilter;

public interface BlockedEventFilterElement extends ResourceNameElement{
  
  public SynchronizationEventFilter getFilter();

}
