package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.ReentrantLockFilter;

/**
 * {@link ResourceNameElement} storing a {@link ReentrantLockFilter}. This represents the configured filter regarding
 * reentrant lock data.
 *
 */
public interface ReentrantLockFilterElement extends ResourceNameElement {

  /**
   * Returns the stored {@link ReentrantLockFilter}.
   *
   * @return the stored filter
   */
  public ReentrantLockFilter getFilter();
}
