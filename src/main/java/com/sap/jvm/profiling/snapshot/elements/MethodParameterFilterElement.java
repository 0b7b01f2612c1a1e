package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;

/**
 * Interface to state that the calling {@link SnapshotDefiningElement} adds its filter to a
 * {@link MethodParameterFilter}.
 */
public interface MethodParameterFilterElement extends SnapshotDefiningElement {

  /**
   * Add the filter represented by the element to the given {@link MethodParameterFilter}.
   *
   * @param filterSet
   *          the {@link MethodParameterFilter} receiving the filter
   */
  public abstract void addToFilter(MethodParameterFilter filterSet);

}
