package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that an open file filter
 * should be created.
 *
 */
public final class CreateOpenFileFilter implements ResourceNameElement {
  private static final String TAG = "create open file filter for the io trace";

  public String getTag() {
    return TAG;
  }

  public CreateOpenFileFilter() {
    // default constructor:  nothing to do
  }

  /**
   * Reads nothing. The filter request has no parameters, and write likewise emits no bytes for it.
   */
  public CreateOpenFileFilter(ResourceReader resourceReader) throws IOException {
    // no state to read
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof CreateOpenFileFilter;
  }

  @Override
  public int hashCode() {
    // All instances compare equal, so hashing the fixed description keeps hashCode consistent with
    // equals.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "an open file filter for the I/O trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    // no state to write
  }
}
