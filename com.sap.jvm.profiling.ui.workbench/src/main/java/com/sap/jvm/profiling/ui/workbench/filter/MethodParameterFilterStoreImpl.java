/*
 * Keeps MethodParameterFilter objects in a list in the order they were added; neither add method
 * checks for null or duplicates.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import com.sap.jvm.profiling.core.filter.MethodParameterFilter;
import com.sap.jvm.profiling.core.filter.MethodParameterFilterStore;

import java.util.ArrayList;
import java.util.List;

public final class MethodParameterFilterStoreImpl implements MethodParameterFilterStore {

  List<MethodParameterFilter> filterStore = new ArrayList<MethodParameterFilter>();

  public void addFilter(MethodParameterFilter filter) {
    filterStore.add(filter);
  }

  /**
   * Appends the elements in array order; a null array throws NullPointerException.
   */
  public void addFilter(MethodParameterFilter[] filters) {
    for (int i = 0; i < filters.length; i++) {
      filterStore.add(filters[i]);
    }
  }

}
