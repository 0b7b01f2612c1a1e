/*
 * Wraps a list of MethodFilters as a single method filter element. Storing, reading and writing
 * the list come from ElementWithMethodFilters. This class adds its own tag, hash constant and
 * text, and combines the list into one filter whenever getMethodFilter is called.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilterElement;

import java.io.IOException;

public final class FilterMethodsByFilter extends ElementWithMethodFilters implements MethodFilterElement {
  private static final String TAG = "filter methods by filter";
  
  public FilterMethodsByFilter(final MethodFilter[] filters) {
    super(filters);
  }

  public FilterMethodsByFilter(final ResourceReader reader) throws IOException {
    super(reader);
  }
  
  @Override
  public boolean equals(final Object obj) {
    // Rejects other element kinds before handing the comparison of the filter lists to the base
    // class.
    if (!(obj instanceof FilterMethodsByFilter)) {
      return false;
    }
    
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // The constant differs from the one InlineByFilter uses, so the two kinds holding the same
    // filters usually get different hashes.
    return 0x23346270 ^ super.hashCode();
  }

  @Override
  public String toString() {
    return "a method filter using the following " + getFilters().length 
      + " filters:" + getFiltersAsString(true); 
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    // Everything persisted comes from the base class; this class adds nothing of its own to the
    // stream.
    writeFilters(writer);
  }

  @Override
  public MethodFilter getMethodFilter() {
    // Builds a new combined filter on each call, under the placeholder name "<artificial>".
    return MethodFilter.createWide("<artificial>", getFilters(), false);
  }
  
  @Override
  public String getTag() {
    return TAG;
  }
}
