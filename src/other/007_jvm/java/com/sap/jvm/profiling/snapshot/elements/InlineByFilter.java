/*
 * Carries a list of MethodFilters that configure an inliner. It reuses ElementWithMethodFilters to
 * store and serialize the list. It differs from FilterMethodsByFilter in its tag, hash constant
 * and text, and it does not build a combined filter of its own.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class InlineByFilter extends ElementWithMethodFilters implements ResourceNameElement {
  private static final String TAG = "create filter inliner";
  
  public InlineByFilter(final MethodFilter[] filters) {
    super(filters);
  }

  public InlineByFilter(final ResourceReader reader) throws IOException {
    super(reader);
  }
  
  @Override
  public boolean equals(final Object obj) {
    // Keeps an InlineByFilter from equalling another element kind that holds the same filters.
    if (!(obj instanceof InlineByFilter)) {
      return false;
    }
    
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // A different constant from FilterMethodsByFilter's helps keep the two kinds apart in hashed
    // collections.
    return 0x23346273 ^ super.hashCode();
  }

  @Override
  public String toString() {
    return "a inliner using the filter " + getFilters().length + " filters: "
      + getFiltersAsString(true);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    // The whole stream layout is defined by the base class's writeFilters.
    writeFilters(writer);
  }
  
  @Override
  public String getTag() {
    return TAG;
  }
}
