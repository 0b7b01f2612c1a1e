package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that a detailed file statistic
 * should be created.
 *
 */
public final class CreateDetailedFileStatistic implements ResourceNameElement {
  private static final String TAG = "create detailed file statistic for the io trace";

  public String getTag() {
    return TAG;
  }

  public CreateDetailedFileStatistic() {
    // default constructor:  nothing to do
  }

  /**
   * No state exists, so nothing is read. Adding a field would need matching changes here and in
   * write.
   */
  public CreateDetailedFileStatistic(ResourceReader resourceReader) throws IOException {
    // no state to read
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof CreateDetailedFileStatistic;
  }

  @Override
  public int hashCode() {
    // Equality depends only on the type, so hashing the constant description gives all instances
    // one hash code.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "detailed file statistic for the io trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    // no state to write
  }
}
