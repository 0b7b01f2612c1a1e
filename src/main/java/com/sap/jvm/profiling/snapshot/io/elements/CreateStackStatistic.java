package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that an I/O stack statistic
 * should be created.
 *
 */
public final class CreateStackStatistic implements ResourceNameElement {
  private static final String TAG = "create I/O stack statistic";

  public String getTag() {
    return TAG;
  }

  /**
   * Default constructor:  nothing to do
   */
  public CreateStackStatistic() {
    // default constructor:  nothing to do
  }

  /**
   * Reads nothing. The element is stateless, and its presence in the stream is all that write
   * records.
   */
  public CreateStackStatistic(ResourceReader resourceReader) throws IOException {
    // no state to read
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof CreateStackStatistic);
  }

  @Override
  public int hashCode() {
    // Equality is by type only, so a constant hash from the description keeps every instance's
    // hash code identical.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "stack statistic for the I/O trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    // no state to write
  }
}
