package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that a simple thread name statistic
 * should be created.
 *
 */
public final class CreateThreadNameStatistic implements ResourceNameElement {
  private static final String TAG = "create thread name statistic for the io trace";

  public String getTag() {
    return TAG;
  }

  public CreateThreadNameStatistic() {
    // default constructor:  nothing to do
  }

  /**
   * Consumes nothing from the reader. The element is stateless, and write records no bytes for it
   * either.
   */
  public CreateThreadNameStatistic(ResourceReader resourceReader) throws IOException {
    // no state to read
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof CreateThreadNameStatistic;
  }

  @Override
  public int hashCode() {
    // Because equality is decided by type alone, a constant hash from the unchanging description
    // suits every instance.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "thread name statistic for the io trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    // no state to write
  }
}
