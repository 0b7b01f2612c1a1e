package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * An inlining rule inlining with a method filter.
 *
 */
public final class InlineByFilter extends ElementWithMethodFilters implements ResourceNameElement {

  private static final String TAG = "create filter inliner";

  /**
   * Creates an inlining rule without defined filters. Used to define the inlining via public parameters.
   */
  public InlineByFilter() {
    this(new MethodFilter[0]);
  }

  /**
   * Creates an inlining rule using the given filters. Those affected stack frames matching one of the filters are
   * relabeled to the filter's display name.
   *
   * @param methodFilters
   *          the filters to use
   */
  public InlineByFilter(MethodFilter[] methodFilters) {
    super(methodFilters);
  }

  /**
   * Creates the filter inliner from the {@link ResourceReader}.
   *
   * @param reader
   *          the reader
   * @throws IOException
   *           if an I/O error occurs
   */
  public InlineByFilter(ResourceReader reader) throws IOException {
    super(reader);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof InlineByFilter) {
      return super.equals(obj);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return 0x23346273 ^ super.hashCode();
  }

  @Override
  public String toString() {
    return "a inliner using the filter " + this.getFilters().length + " filters: " + this.getFiltersAsString(true);
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    this.writeFilters(writer);
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
