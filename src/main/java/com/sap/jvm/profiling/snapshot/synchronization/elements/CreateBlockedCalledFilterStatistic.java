package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/** blocked called by filter statistic for the synchronization trace */
public final class CreateBlockedCalledFilterStatistic extends ElementWithMethodFilters implements ResourceNameElement {

  /**
   * Only this class can read this private constant.
   */
  static final private String TAG = "create blocked called filter statistic for the synchronization trace";

  public String getTag() {
    return TAG;
  }
 
  /** @param methodFilters method filters */
  public CreateBlockedCalledFilterStatistic(final MethodFilter[] methodFilters) {
    super(methodFilters);
  }

  /**
   * @param resourceReader resource reader
   * @throws IOException if the method fails to read the method filter
   */
  public CreateBlockedCalledFilterStatistic(final ResourceReader resourceReader) throws IOException {
    super(resourceReader);
  }

  public boolean equals(final Object object) {
    // The class is final, so this check accepts exactly this type. A filter tree holding the same
    // filters is never equal to it.
    if (object instanceof CreateBlockedCalledFilterStatistic) {
      return super.equals(object);
    } else {
      return false;
    }
  }

  /**
   * The hash code for an instance of <code>CreateBlockedCalledFilterStatistic</code> is defined to
   * be <code>0x66264321 XOR super().hashCode()</code>.
   * 
   * @return The hash code of the object
   */
  public int hashCode() {
    // Equal objects share the base hash, so they keep equal hashes. The filter tree XORs a
    // different constant over the same base hash, so the two never collide.
    return 0x66264321 ^ super.hashCode();
  }

  public String toString() {
    return
        "the blocked called filter statistic"
            + " for the synchronization trace"
            + " containing the following "
            + getFilters().length + " filters:"
            + getFiltersAsString(true)
            ;
  }

  public void write(final ResourceWriter resourceWriter) throws IOException {
    // Only the filters are written. This must mirror what the reader constructor reads back
    // through super.
    writeFilters(resourceWriter);
  }

}
