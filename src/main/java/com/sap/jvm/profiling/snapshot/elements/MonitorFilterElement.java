package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.MonitorFilter;

/**
 * {@link ResourceNameElement} storing a {@link MonitorFilter}. This represents the configured filter regarding monitor
 * data.
 *
 */
public interface MonitorFilterElement extends ResourceNameElement {

  /**
   * Returns the stored {@link MonitorFilter}.
   *
   * @return the stored filter
   */
  public MonitorFilter getFilter();
}
