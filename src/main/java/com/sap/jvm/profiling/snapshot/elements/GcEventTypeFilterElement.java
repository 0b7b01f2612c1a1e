package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.GcEventTypeFilter;

/**
 * Marker interface for {@link ResourceNameElement ResourceNameElements} representing {@link GcEventTypeFilter}
 * {@link ResourceNameElement ResourceNameElements}.
 */
public interface GcEventTypeFilterElement extends ResourceNameElement {

  /**
   * Returns the stored {@link GcEventTypeFilter}.
   *
   * @return the stored filter
   */
  public GcEventTypeFilter getFilter();
}
