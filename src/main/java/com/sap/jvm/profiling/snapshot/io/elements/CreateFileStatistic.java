package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that a simple file statistic
 * should be created.
 *
 */
public final class CreateFileStatistic implements ResourceNameElement {
  private static final String TAG = "create file statistic for the io trace";

  public String getTag() {
    return TAG;
  }

  public CreateFileStatistic() {
    // default constructor:  nothing to do
  }

  /**
   * Nothing is read. The element is stateless and is identified by its type alone, matching the
   * empty write.
   */
  public CreateFileStatistic(ResourceReader resourceReader) throws IOException {
    // no state to read
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof CreateFileStatistic;
  }

  @Override
  public int hashCode() {
    // Since any two instances are equal, a hash derived from the unchanging description is always
    // consistent.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "file statistic for the io trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    // no state to write
  }

}
