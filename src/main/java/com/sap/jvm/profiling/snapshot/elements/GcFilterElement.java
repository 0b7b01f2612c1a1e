package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;

/**
 * {@link SnapshotDefiningElement} to restrict snapshots to samples from certain GCs.
 */
public interface GcFilterElement extends SnapshotDefiningElement {

  /**
   * Returns the represented {@link GcFilter}.
   *
   * @return the filter
   */
  public GcFilter getFilter();
}
