package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/** blocked called filter tree */
public final class CreateBlockedCalledFilterTree extends ElementWithMethodFilters implements ResourceNameElement {

  /**
   * Only this class can read this private constant.
   */
  static final private String TAG = "create blocked called filter tree for the synchronization trace";

  public String getTag() {
    return TAG;
  }
 
  /** @param methodFilters method filters */
  public CreateBlockedCalledFilterTree(final MethodFilter[] methodFilters) {
    super(methodFilters);
  }

  /**
   * @param resourceReader resource reader
   * @throws IOException if the method fails to read the method filter
   */
  public CreateBlockedCalledFilterTree(final ResourceReader resourceReader) throws IOException {
    super(resourceReader);
  }
  
  public boolean equals(final Object object) {
    // The class is final, so this check accepts exactly this type. A filter statistic holding the
    // same filters is never equal to it.
    if (object instanceof CreateBlockedCalledFilterTree) {
      return super.equals(object);
    } else {
      return false;
    }
  }

  /**
   * The hash code for an instance of <code>CreateBlockedCalledFilterTree</code> is defined to be
   * <code>0x23346263 XOR super().hashCode()</code>.
   * 
   * @return The hash code of the object
   */
  public int hashCode() {
    // The constant differs from the filter statistic's, so equal filters still give the two types
    // different hash codes.
    return 0x23346263 ^ super.hashCode();
  }

  public String toString() {
    return
        "the blocked called filter tree"
            + " for the synchronization trace"
            + " containing the following "
            + getFilters().length + " filters:"
            + getFiltersAsString(true)
            ;
  }

  public void write(final ResourceWriter resourceWriter) throws IOException {
    // Only the filters are written. This must stay in step with what super(resourceReader) reads.
    writeFilters(resourceWriter);
  }

}
